/*
 * Reads the files of one pack by prefixing the pack folder to each name and opening the result as
 * a class-path resource. loadBytes drains the stream into memory in 1 KB reads. loadImage and
 * readText build on it, so a missing file comes back as null from all three.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// 资源包：包是jar里的一个文件夹，如"/ma.pak"里的"/m.png"就是资源"/ma.pak/m.png"
public class ResourceLoader {

    String pak;

    public ResourceLoader(String pak, boolean flag) {
        this.pak = pak;
    }

    // 0 when the pack holds the file, -1 when it does not
    public int find(String name) {
        // find only opens and closes the stream and reads nothing.
        InputStream in = getClass().getResourceAsStream(pak + name);
        if (in == null) {
            return -1;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return 0;
    }

    public byte[] loadBytes(String name) {
        InputStream in = getClass().getResourceAsStream(pak + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public Image loadImage(String name) {
        byte[] bytes = loadBytes(name);
        if (bytes == null) {
            return null;
        }
        return Image.createImage(bytes, 0, bytes.length);
    }

    // UTF-8 text
    public String readText(String name) {
        byte[] bytes = loadBytes(name);
        if (bytes == null) {
            return null;
        }
        return GameCanvas2.decodeUtf8(bytes, 0, bytes.length);
    }
}
