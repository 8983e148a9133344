package telratra.crete.lovevideomaker;

/**
 * A song found on the device: its file name as title and its path.
 */
public class Rox_Love_VideoMaker_Songs {
    private String title;
    private String path;

    public Rox_Love_VideoMaker_Songs(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
