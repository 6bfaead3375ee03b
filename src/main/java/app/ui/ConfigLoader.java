package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.Element;

import cmb.XmlUtils;
import cmb.pb.util.CrashApplication;

/** Reads the newer build's config XML files, which ship in the app's assets. */
public final class ConfigLoader {

    /** The root element of the asset file of that name; throws when there is none or it is no XML. */
    public static Element load(String name) throws Exception {
        InputStream in = CrashApplication.getInstance().getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return XmlUtils.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
