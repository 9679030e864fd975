/*
 * Exercises utility classes directly in this JVM: entity lookups, list and vector helpers, string
 * comparators, a date format, a value waiter, layered properties, a manifest locater and a chained
 * exception. Each test builds its own objects, so they share no state apart from the
 * GlobalProperties instance. The properties and manifest tests depend on a manifest on the test
 * class path whose main value ends in TestViewer and which carries PROP_PRODUCT_ID "testviewer"
 * and product version 9.8.7. The waiter test uses a second thread that sets the value after a
 * delay.
 */
package com.fenvonor.tools.util;

import static org.junit.Assert.*;

import com.fenvonor.tools.collection.Lists;
import com.fenvonor.tools.lang.ChainedException;
import com.fenvonor.tools.lang.EntityTable;
import com.fenvonor.tools.lang.UnknownEntityException;
import com.fenvonor.tools.lang.VectorTool;
import com.fenvonor.tools.text.CaselessStringComparator;
import com.fenvonor.tools.text.StringComparator;
import com.fenvonor.tools.text.SyncSimpleDateFormat;
import com.fenvonor.tools.util.jar.ManifestLocater;
import com.fenvonor.tools.util.jar.ManifestPropertyReadAccess;
import com.fenvonor.tools.util.props.GlobalProperties;
import com.fenvonor.tools.util.props.JiveXProperties;
import com.fenvonor.tools.util.props.PropertyWriteAccess;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.jar.Manifest;

import org.junit.Test;

public class UtilTest {

    @Test
    public void entityTableMapsBothWays() throws Exception {
        // Lookups accept a name with or without the leading & and trailing semicolon, as "&auml;",
        // "amp" and "euro;" show.
        assertEquals("&lt;", EntityTable.getEntityReplacementString('<'));
        assertEquals('\u00e4', EntityTable.getEntityCharacter("&auml;"));
        assertEquals('&', EntityTable.getEntityCharacter("amp"));
        assertTrue(EntityTable.isKnownEntity("euro;"));
        assertFalse(EntityTable.isKnownEntity('A'));
        // Characters with entities must map to a replacement string and back to the same
        // character.
        for (char c : new char[] {'\u00a0', '\u00ff', '\u20ac', '"', '>'}) {
            assertEquals(c, EntityTable.getEntityCharacter(EntityTable.getEntityReplacementString(c)));
        }
        try {
            EntityTable.getEntityReplacementString('A');
            fail();
        } catch (UnknownEntityException e) {
            // The error message ends with the code of the character in hex, 0x41 for 'A'.
            assertTrue(e.getMessage().endsWith("(0x41)"));
        }
        try {
            // A numeric reference is not accepted as an entity name.
            EntityTable.getEntityCharacter("&#38;");
            fail();
        } catch (UnknownEntityException e) {
            // expected
        }
    }

    @Test
    public void vectorToolAndLists() {
        // Holds a null and a second "b", which the duplicate helpers must handle.
        Vector<String> v = VectorTool.createVector(new String[] {"b", "a", null, "b"});
        // Keeps the first occurrence of each value in order and drops the null.
        assertEquals(Arrays.asList("b", "a"), VectorTool.deleteDuplicates(v));
        // After the duplicates are gone, the order-free variant is expected to give a then b.
        assertEquals(Arrays.asList("a", "b"), VectorTool.deleteDuplicatesIgnoringOrder(VectorTool.deleteDuplicates(v)));
        assertTrue(VectorTool.containsAny(v, Arrays.asList("x", "a")));
        // Two nulls count as containing something in common, but a vector against null does not.
        assertTrue(VectorTool.containsAny(null, null));
        assertFalse(VectorTool.containsAny(v, null));
        // Compares element by element with nulls taken as equal, so only the last element decides
        // here.
        assertFalse(VectorTool.equals(v, Arrays.asList("b", "a", null, "x")));
        assertTrue(VectorTool.equals(v, Arrays.asList("b", "a", null, "b")));
        // Counts do not matter, only that each value of one list is present in the other: {a, b,
        // b} matches {b, a}, but {a, b} does not match {a, a}.
        assertTrue(VectorTool.containSameElements(Arrays.asList("a", "b", "b"), Arrays.asList("b", "a")));
        assertFalse(VectorTool.containSameElements(Arrays.asList("a", "c"), Arrays.asList("a", "b")));
        assertFalse(VectorTool.containSameElements(Arrays.asList("a", "b"), Arrays.asList("a", "a")));
        assertTrue(VectorTool.valuesEqualAndNotNull(VectorTool.createVector(new String[] {"x", "x"})));
        // False here because v holds different values and a null.
        assertFalse(VectorTool.valuesEqualAndNotNull(v));
        assertNull(VectorTool.createVector((String) null));
        assertFalse(VectorTool.isDefined(new Vector<String>()));

        List<String> dup = Lists.newArrayList("a", "b", "a", "a");
        // Every extra occurrence is returned: "a" appears three times, so two "a" come back.
        assertEquals(Arrays.asList("a", "a"), Lists.getDuplicates(dup));
        assertTrue(Lists.hasDuplicates(dup));
        assertTrue(Lists.containsSame(Arrays.asList("a", "b"), Arrays.asList("b", "a")));
        // Only values not yet present are added, and "c" once though it is given twice; dup itself
        // keeps its duplicates.
        assertEquals(Arrays.asList("a", "b", "a", "a", "c"), Lists.merge(dup, "b", "c", "c"));
        assertEquals(Collections.emptyList(), Lists.newArrayList((String[]) null));
    }

    @Test
    public void comparatorsAndDateFormat() throws Exception {
        List<String> l = new ArrayList<String>(Arrays.asList("b", null, "A", "a"));
        // This setup sorts null first and upper before lower case within the same letter: null, A,
        // a, b.
        Collections.sort(l, new StringComparator(true, true, true));
        assertEquals(Arrays.asList(null, "A", "a", "b"), l);
        // Reverses that order, so null goes last.
        Collections.sort(l, new StringComparator(false));
        assertEquals(Arrays.asList("b", "a", "A", null), l);
        assertTrue(StringComparator.equals(null, null));
        assertFalse(StringComparator.equals("a", "A"));
        List<Object> o = new ArrayList<Object>(Arrays.asList("b", "C", "a"));
        // The false flag gives descending order with case ignored: C, b, a.
        Collections.sort(o, new CaselessStringComparator(false));
        assertEquals(Arrays.asList("C", "b", "a"), o);

        SyncSimpleDateFormat f = new SyncSimpleDateFormat("yyyy-MM-dd HH:mm");
        // UTC makes 86400000 ms, one day after the epoch, format as midnight on 1970-01-02
        // whatever the default zone is.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("1970-01-02 00:00", f.format(new Date(86400000L)));
        assertEquals(86400000L, f.parse("1970-01-02 00:00").getTime());
        // Null input gives null instead of an exception.
        assertNull(f.parse(null));
        // Month 13 must be rejected once leniency is off; a lenient parse would roll it into the
        // next year.
        f.setLenient(false);
        try {
            f.parse("1970-13-02 00:00");
            fail();
        } catch (java.text.ParseException e) {
            // expected
        }
    }

    @Test
    public void valueWaiterReleasesWaitersOnTheValue() throws Exception {
        // Starts at "a", so a wait for "b" must time out first.
        final ValueWaiter w = new ValueWaiter("a");
        // Times out after 50 ms and gives null.
        assertNull(w.waitForValues(new Object[] {"b"}, 50));
        // Sets "b" after about 100 ms, while the main thread is already waiting.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // go on
                }
                w.setValue("b");
            }
        }.start();
        // Returns whichever listed value was set, here "b", well inside the 5000 ms limit.
        assertEquals("b", w.waitForValues(new Object[] {"c", "b"}, 5000));
        // A negative timeout is expected to give null even though the value is now "b".
        assertNull(w.waitForValues(new Object[] {"b"}, -1));
        try {
            // An empty list of values is refused with IllegalArgumentException.
            w.waitForValues(new Object[0]);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    /**
     * Gives a plain Properties the removal and key listing that PropertyWriteAccess asks for,
     * using the Hashtable methods.
     */
    @SuppressWarnings("serial")
    static class UserProps extends Properties implements PropertyWriteAccess {
        public Object removeProperty(String key) {
            return remove(key);
        }

        public Set getPropertyKeys() {
            return keySet();
        }
    }

    @Test
    public void jivexPropertiesLayersUserPropsOverTheStack() throws Exception {
        JiveXProperties p = new JiveXProperties();
        // The short main value "TestViewer" finds the same manifest that the next test finds by
        // "testmain.TestViewer".
        Manifest m = ManifestLocater.locateManifestThatContainsMainValue(getClass().getClassLoader(), "TestViewer");
        p.addPropertyReadAccess(new ManifestPropertyReadAccess(m));
        assertEquals("9.8.7", p.getProperty(GlobalProperties.PRODUCT_VERSION));
        try {
            // Writing before user properties are set must throw.
            p.setProperty("x", "y");
            fail();
        } catch (RuntimeException e) {
            // expected: no user properties yet
        }
        UserProps user = new UserProps();
        // Stored under the raw key that GlobalProperties.PRODUCT_ID is expected to name; the user
        // value must override the manifest.
        user.setProperty("PROP_PRODUCT_ID", "user");
        p.setUserProperties(user);
        assertEquals("user", p.getProperty(GlobalProperties.PRODUCT_ID));
        // Returns the previous user value, null because only the manifest held a version.
        assertNull(p.setProperty(GlobalProperties.PRODUCT_VERSION, "1.0"));
        assertEquals("1.0", p.getProperty(GlobalProperties.PRODUCT_VERSION));
        // Removing the user value returns it and lets the lookup fall back to the manifest's
        // 9.8.7.
        assertEquals("1.0", p.removeProperty(GlobalProperties.PRODUCT_VERSION));
        assertEquals("9.8.7", p.getProperty(GlobalProperties.PRODUCT_VERSION));
        assertTrue(p.getPropertyKeys().contains("PROP_PRODUCT_ID"));
        // A missing key gives the supplied default.
        assertEquals("d", p.getProperty("missing", "d"));
        assertFalse(p.isPropertyAvailable("missing"));
        assertSame(GlobalProperties.getInstance(), GlobalProperties.getInstance());
    }

    @Test
    public void manifestLocaterFindsTheManifestByMainClass() throws Exception {
        Manifest m = ManifestLocater.locateManifestThatContainsMainValue(getClass().getClassLoader(), "testmain.TestViewer");
        ManifestPropertyReadAccess access = new ManifestPropertyReadAccess(m);
        assertEquals("testviewer", access.getProperty("PROP_PRODUCT_ID"));
        // A name that is not a valid manifest attribute name gives null rather than an exception.
        assertNull(access.getProperty("bad name!"));
        // Keys come back as Attributes.Name objects, not strings.
        assertTrue(access.getPropertyKeys().contains(new java.util.jar.Attributes.Name("PROP_PRODUCT_VERSION")));
        // A null manifest gives null for any key.
        assertNull(new ManifestPropertyReadAccess(null).getProperty("PROP_PRODUCT_ID"));
        try {
            // An unknown main value ends in FileNotFoundException.
            ManifestLocater.locateManifestThatContainsMainValue(getClass().getClassLoader(), "NoSuchMain");
            fail();
        } catch (FileNotFoundException e) {
            // expected
        }
    }

    @Test
    public void chainedExceptionPrintsItsCause() {
        ChainedException e = new ChainedException("outer", new IOException("inner"));
        // The cause is added to toString in parentheses after "caused by:".
        assertEquals("com.fenvonor.tools.lang.ChainedException: outer (caused by: java.io.IOException: inner)", e.toString());
        assertTrue(e.getNextExceptionInChain() instanceof IOException);
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        // The printed trace includes the cause under the standard "Caused by:" line.
        assertTrue(sw.toString(), sw.toString().contains("Caused by: java.io.IOException: inner"));
        // The no-argument constructor gives an empty message, not null.
        assertEquals("", new ChainedException().getMessage());
    }
}
