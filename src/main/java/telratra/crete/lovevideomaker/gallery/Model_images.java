package telratra.crete.lovevideomaker.gallery;

import java.util.ArrayList;

/**
 * One gallery folder: its name and the paths of the images in it.
 */
public class Model_images {
    String str_folder;
    ArrayList<String> al_imagepath;

    public Model_images(String str_folder, ArrayList<String> al_imagepath) {
        this.str_folder = str_folder;
        this.al_imagepath = al_imagepath;
    }

    public String getStr_folder() {
        return str_folder;
    }

    public ArrayList<String> getAl_imagepath() {
        return al_imagepath;
    }
}
