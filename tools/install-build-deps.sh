#!/bin/sh
# Build prerequisites that Maven cannot fetch: Debian's aapt, the framework-res.apk it links against, unzip, and ffmpeg (run by the FFmpeg stand-in).
set -e
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip ffmpeg
