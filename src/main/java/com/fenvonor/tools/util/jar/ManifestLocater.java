package com.fenvonor.tools.util.jar;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ManifestLocater {

  public final static String MANIFEST_SRC = "META-INF/MANIFEST.MF";

  /**
   * Searches on the specified classloader for all available manifests and uses
   * the first one whose Main-Class attribute contains the specified value.
   *
   * @param cl     The loader to be used.
   * @param main_substr The substring the main class has to contain.
   * @return The manifest.
   * @throws IOException           ..on error..
   * @throws FileNotFoundException ..if nothing could be found.
   */
  public static Manifest locateManifestThatContainsMainValue(ClassLoader cl, String main_substr)
          throws IOException, FileNotFoundException {
    // Every manifest visible to the loader is checked in the loader's resource order, and the
    // first match wins.
    Enumeration manifest_url_en = cl.getResources(MANIFEST_SRC);

    while (manifest_url_en.hasMoreElements()) {
      URL manifest_url = (URL) manifest_url_en.nextElement();
      InputStream in = new BufferedInputStream(manifest_url.openStream());

      // Manifest reads the whole stream in its constructor, so the finally block closes it on both
      // the skip path and the return path.
      try {
        Manifest manifest = new Manifest(in);

        if (!containsMainValue(manifest, main_substr)) {
          manifest = null;
          continue;
        }

        return manifest;
      } finally {
      	in.close();
      }
    }

    // Reached when no manifest matches, including when the loader finds none at all.
    throw new FileNotFoundException("Missing or corrupt manifest file " + MANIFEST_SRC
            + " (must contain '" + main_substr + "' in MainClass.)");
  }

  /**
   * Checks whether the Main-Class attribute of the manifest
   * contains the specified substring.
   *
   * @param manifest The manifest of interest.
   * @param main_substr The substring the main class has to contain.
   * @return Whether it is contained or not.
   */
  public static boolean containsMainValue(Manifest manifest, String main_substr) {
    // An empty substring matches any manifest that has a Main-Class. A manifest without that
    // attribute, or with an invalid one, never matches.
    Attributes attributes = manifest.getMainAttributes();
    String main_class = null;
    try {
    	main_class = attributes.getValue(Attributes.Name.MAIN_CLASS);
    } catch (IllegalArgumentException iae) {
    	// ignore. -> null.
    }
    if (main_class != null) {
      return (main_class.indexOf(main_substr) > -1);
    }
    return false;
  }

}
