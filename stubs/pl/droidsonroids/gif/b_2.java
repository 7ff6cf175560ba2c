/*
 * Stand-in for android-gif-drawable's GifDrawable under its obfuscated name "b_2": the same
 * drawable as GifDrawable, which does the work.
 */
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public class b_2 extends GifDrawable {

    public b_2(String path) throws IOException {
        super(path);
    }

    public b_2(File file) throws IOException {
        super(file.getPath());
    }
}
