/*
 * A TTCCLayout whose header and footer are templates. Placeholder keys such as "localhost.name",
 * "localhost.ip", "product.info" and the PROP_* manifest keys are replaced with values when
 * getHeader or getFooter is called. The replacement map is static and built once, on first use, so
 * setMainID must be called before the first header or footer is read, and it affects every
 * instance. Host name and IP are looked up once, when the class loads.
 */
package com.fenvonor.log;

import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.net.Localhost;
import com.fenvonor.tools.util.jar.ManifestLocater;
import com.fenvonor.tools.util.jar.ManifestPropertyReadAccess;
import com.fenvonor.tools.util.props.PropertyReadAccess;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Manifest;

import org.apache.log4j.TTCCLayout;

/**
 *  This class provides specialized support for Visus Projects
 * 
 */
public class VisusTTCCLayout extends TTCCLayout {

    /**
     * Keeps this placeholder text if the host lookup below fails.
     */
    private static String localhostName = "<localhost>";

    private static String localhostIP = "<localhost>";


    static {
        try {
            localhostName = Localhost.getLocalHostName();
            localhostIP = Localhost.getLocalHostIP();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static cache shared by all instances. Null means the map is not yet built.
     */
    private static Map myReplaceMap = null;

    private static String mainID = null;

    private String footer;

    private String header;


    /** Constructor */
    public VisusTTCCLayout() {
        super();
    }

    /**
     * Constructor. allows the Apache settings, see TTCCLayout
     * 
     * @param dateFormatType the dateFormat
     */
    public VisusTTCCLayout(String dateFormatType) {
        super(dateFormatType);
    }


    public String getFooter() {
        return replaced(footer);
    }


    public String getHeader() {
        String result = replaced(header);
        if (result != null) {
            if (result.trim().length() != 0) {
                result = "\n" + result;
            }
        }
        return result;
    }


    /**
     * Returns null for a null or blank template. Otherwise it replaces each map key with its
     * value, in HashMap order, and appends "\n \n". Keys match as plain text anywhere in the
     * template.
     */
    private String replaced(String s) {
        if (s != null && s.trim().length() != 0) {
            String result = s;
            Map replaceMap = getReplaceMap();
            Iterator entrySets = replaceMap.entrySet().iterator();
            while (entrySets.hasNext()) {
                Map.Entry entry = (Map.Entry) entrySets.next();
                String from = String.valueOf(entry.getKey());
                String to = String.valueOf(entry.getValue());
                result = StringTool.replaceString(result, from, to);
            }
            return result + "\n \n";
        } else {
            return null;
        }
    }


    /**
     * Writes the static field, so the call reaches all instances, but only if the map is not built
     * yet.
     */
    public void setMainID(String mainID) {
        VisusTTCCLayout.mainID = mainID;
    }


    /**
     * Synchronized, so concurrent first calls build the map only once.
     */
    private static synchronized Map getReplaceMap() {
        if (myReplaceMap != null) {
            return myReplaceMap;
        }
        // The map is cached before filling. If the manifest lookup throws, the error is printed
        // and the PROP_* entries added so far remain.
        myReplaceMap = new HashMap();
        if (mainID != null) {
            try {
                Manifest manifest = ManifestLocater
                        .locateManifestThatContainsMainValue(VisusTTCCLayout.class.getClassLoader(),
                                mainID);
                PropertyReadAccess manifestProperties = new ManifestPropertyReadAccess(manifest);
                // Concatenating with "" turns a missing property into the text "null".
                myReplaceMap.put("PROP_PRODUCT_NAME", ""
                        + manifestProperties.getProperty("PROP_PRODUCT_NAME"));
                myReplaceMap.put("PROP_PRODUCT_VERSION", ""
                        + manifestProperties.getProperty("PROP_PRODUCT_VERSION"));
                myReplaceMap.put("PROP_PRODUCT_RC", ""
                        + manifestProperties.getProperty("PROP_PRODUCT_RC"));
                myReplaceMap.put("PROP_RELEASE_DATE", ""
                        + manifestProperties.getProperty("PROP_RELEASE_DATE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With mainID null, no PROP_* keys exist, and product.info begins "* product=null null
        // null null, host=".
        myReplaceMap.put("localhost.name", VisusTTCCLayout.localhostName);
        myReplaceMap.put("localhost.ip", VisusTTCCLayout.localhostIP);

        String javaVersion = System.getProperty("java.version", "");

        // Yields "vmName vmVersion (javaVersion)". The parenthesized part is dropped when
        // java.version is empty.
        String jvmInfo = System.getProperty("java.vm.name", "") + " "
                + System.getProperty("java.vm.version", "")
                + ("".equals(javaVersion) ? "" : " (" + javaVersion + ")");

        String osInfo = System.getProperty("os.name", "") + " "
                + System.getProperty("os.version", "") + " " + System.getProperty("os.arch", "");

        // new File("").getAbsolutePath() resolves to the working directory.
        String productInfo = "* product=" + myReplaceMap.get("PROP_PRODUCT_NAME") + " "
                + myReplaceMap.get("PROP_PRODUCT_VERSION") + " "
                + myReplaceMap.get("PROP_PRODUCT_RC") + " "
                + myReplaceMap.get("PROP_RELEASE_DATE") + ", host=" + VisusTTCCLayout.localhostIP
                + " (" + VisusTTCCLayout.localhostName + ")" + ", jvm=" + jvmInfo + ", os="
                + osInfo + ", current_dir=" + new File("").getAbsolutePath() + " *";
        myReplaceMap.put("product.info", productInfo);

        return myReplaceMap;
    }


    public void setFooter(String footer) {
        this.footer = footer;
    }


    /**
     * Stores the raw template. Substitution happens in getHeader.
     */
    public void setHeader(String header) {
        this.header = header;
    }
}
