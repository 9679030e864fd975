package com.fenvonor.tools.io;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.util.props.GlobalProperties;
import com.fenvonor.tools.util.resource.Java15u16GetResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Resolves resources under a "custom" prefix first, while custom lookup is enabled, and falls back
 * to the plain name.
 */
public class CustomFileAccess
{
    private static final Logger logger = LoggerFactory.getInstance("jx.util.resource");
    /**
     * Must stay above the instance field: static initializers run in textual order, so placed
     * below it this "true" would overwrite what the constructor computed.
     */
    private static boolean useCustomJar = true;

    /**
     * Runs once, when the static instance field is initialized; decides useCustomJar and copies
     * oem.properties entries into system properties.
     */
    private CustomFileAccess()
    {
        try {
            // An explicit jx.useCustom setting wins; otherwise the presence of the marker resource
            // turns custom lookup off.
            if (System.getProperty("jx.useCustom", null) != null)
                useCustomJar = Boolean.getBoolean("jx.useCustom");
            else
                useCustomJar = CustomFileAccess.class.getResource("/no_custom_resources.txt") != null ? false : true;

            if (useCustomJar && !Boolean.getBoolean("oem.properties.disabled"))
            {
                InputStream in = CustomFileAccess.class.getResourceAsStream("/custom/com/fenvonor/resources/custom/oem.properties");
                if (in != null)
                {
                    try
                    {
                        Properties p = new Properties();
                        p.load(in);
                        Enumeration keys = p.keys();
                        while (keys.hasMoreElements())
                        {
                            String key = keys.nextElement().toString();
                            String value = p.getProperty(key);
                            // "force." properties overwrite values that are already set
                            boolean force = key.startsWith("force.");
                            if (force)
                                key = key.substring(6);
                            try
                            {
                                // && binds tighter than ||: a forced key is always set; any other
                                // key only when neither GlobalProperties nor the system properties
                                // already define it.
                                if (force || !GlobalProperties.getInstance().isPropertyAvailable(key)
                                      && System.getProperty(key) == null)
                                    System.setProperty(key, value);
                            }
                            catch (Throwable t)
                            {
                                // A failing key is logged and the remaining keys are still
                                // applied.
                                logger.warn(t, t);
                            }
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure leaves useCustomJar as already computed, so class initialization still
            // completes.
            logger.warn(t, t);
        }
    }

    private static final Object instance = new CustomFileAccess();

    /**
     * look for resource in custom jar file, if custom usage is enabled.
     * otherwise, or if not found there, the default resource is taken, and finally a file with the given path.
     * @param src the resource to look for
     * @return the URL of the found resource
     */
    public static URL getCustomResource(String src) throws IOException, FileNotFoundException
    {
        ClassLoader cl = CustomFileAccess.class.getClassLoader();
        URL url = null;
        String customSrc = null;
        // Lookup order is custom resource, default resource, then a file path; customSrc stays null
        // in the message when custom lookup is off.
        if (useCustomJar)
        {
            // look first for custom resource
            customSrc = getCustomString(src);
            url = cl.getResource(customSrc.startsWith("/") ? customSrc.substring(1) : customSrc);
            // fix jar stuff
            url = Java15u16GetResource.fixJarURL(url);
        }
        if (url == null)
        {
            // if no custom resource, get default one
            url = cl.getResource(src);
            // fix jar stuff
            url = Java15u16GetResource.fixJarURL(url);
        }
        if (url == null)
        {
            // if not found, look for file in an absolute path
            File f = new File(src);
            if (f.exists())
                url = f.toURL();
        }
        if (url == null)
            throw new FileNotFoundException("resource " + customSrc + " or " + src);
        return url;
    }

    public static InputStream getCustomStream(String src) throws IOException, FileNotFoundException
    {
        Class c = instance.getClass();
        ClassLoader cl = c.getClassLoader();
        InputStream is = null;
        if (useCustomJar)
        {
            String name = getCustomString(src);
            is = cl.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
        }
        if (is == null)
        {
            is = FileAccess.getStream(src);
        }
        return is;
    }

    /**
     * "/a/b.png" becomes "/custom/a/b.png" and "a/b.png" becomes "custom/a/b.png"; unchanged while
     * custom lookup is off.
     */
    public static String getCustomString(String src)
    {
        if (!useCustomJar)
            return src;

        boolean isAbsolute = src.startsWith("/");
        if (isAbsolute)
            return "/custom" + src;

        return "custom/" + src;
    }

    public static boolean isUseCustomJar()
    {
        return useCustomJar;
    }

    /**
     * Affects later lookups only; oem.properties is not read again.
     */
    public static void setUseCustomJar(boolean useCustom)
    {
        useCustomJar = useCustom;
    }

}
