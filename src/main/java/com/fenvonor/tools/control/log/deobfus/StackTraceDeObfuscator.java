/*
 * Turns a throwable's printed stack trace into text in which class names found in a lookup table
 * are replaced by their mapped names. The table is built once, on first use, from a masked zip
 * held as a bundled resource whose first entry lists Class: lines. If that build fails, traces
 * come back exactly as printStackTrace wrote them. Frame lines, message lines and bare class-name
 * lines are each rewritten by their own rule.
 */
package com.fenvonor.tools.control.log.deobfus;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.io.FileAccess;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipInputStream;

public class StackTraceDeObfuscator
{
    private static Logger logger                    = LoggerFactory.getInstance("TOOLS");

    /**
     * Maps a class name as it appears in traces to the name that replaces it.
     */
    private static Hashtable classChangeTable       = null;
    /**
     * Set only when the whole listing was read without error; every rewrite depends on it.
     */
    private static boolean changelogFound           = false;


    public static String getDeObfuscatedStackTrace( Throwable t )
    {
        // The table is loaded on the first call only. After a failed load it stays non-null, so
        // there is no retry, and traces are returned unchanged. Other first callers wait for the
        // load.
        synchronized( StackTraceDeObfuscator.class )
        {
            if( classChangeTable == null )
                initClassChangeTable();
        }


        ByteArrayOutputStream   sos     = new ByteArrayOutputStream();
        PrintStream             pout    = new PrintStream(sos);

        t.printStackTrace(pout);

        if( !changelogFound )
            return sos.toString();

        StringTokenizer tok             = new StringTokenizer( sos.toString(), "\n", false);
        String          newString       = tok.nextToken() + "\n";
        String          token, className;
        int             sep, caused;

        while( tok.hasMoreTokens() )
        {
            token = tok.nextToken();
/*__________________normal element with place information*/
            if( token.startsWith("\tat ") )
            {
                // Splits the class from the method at the last dot before '('. For "\tat
                // p.A.m(A.java:7)" with p.A mapped to q.Foo, the line becomes "\tat
                // q.Foo.m(Foo.java:7)", with the file name rebuilt from the new simple name.
                // Without .java, as in (Unknown Source), only the class part changes.
                sep = token.substring(0, token.indexOf('(') ).lastIndexOf('.');
                className = token.substring(4, sep).trim();

                if( classChangeTable.containsKey(className) )
                {
                    className = (String)classChangeTable.get(className);
                    if( token.lastIndexOf(".java") != -1 )
                        token = "\tat " + className +
                                token.substring(sep, token.indexOf('(') + 1) +
                                className.substring( className.lastIndexOf('.') + 1 ) +
                                token.substring( token.lastIndexOf(".java") );
                    else
                        token = "\tat " + className + token.substring(sep);
                }
            }
/*__________________exception element in first place*/
            else if( token.indexOf( ": " ) != -1 )
            {
                // The text before the first ": " is treated as a class name; in a cause line it
                // follows the "Caused by: " label and runs to the next ": " or the line end.
                int start = token.startsWith("Caused by: ") ? 11 : 0;
                int end = token.indexOf(": ", start) != -1 ? token.indexOf(": ", start) : token.length();
                className = token.substring(start, end);
                if( classChangeTable.containsKey(className) )
                {
                    className = classChangeTable.get(className).toString();
                    token = token.substring(0, start) + className + token.substring(end);
                }

                // Handles a nested "(caused by X: ..." form inside a message line: X runs from
                // just past the 11-character marker to the next ": ", and is replaced when mapped.
                if( (caused = token.indexOf("(caused by ")) != -1 && token.indexOf( ": ", caused) != -1 )
                {
                    className = token.substring(caused+11, token.indexOf( ": ", caused));
                    if( classChangeTable.containsKey(className) )
                    {
                        className = classChangeTable.get(className).toString();
                        token = token.substring(0, caused+11) + className +
                                token.substring(token.indexOf(": ", caused));
                    }
                }
            }
/*__________________line consisting of a class name only*/
            else
                if( classChangeTable.containsKey(token) )
                {
                    // A line that is exactly a mapped name is replaced whole.
                    token = classChangeTable.get(token).toString();
                }

            newString += token + "\n";

        }

        return newString;
    }

    private static void initClassChangeTable()
    {
        classChangeTable = new Hashtable();

        BufferedReader  br = null;
        String          line, nName, oName;

        try
        {
            br = initClassChangeTable_getBufferedReader();

            line = null;
            while( ( line = br.readLine() ) != null )
            {
                line = line.trim();
                if( !line.startsWith("Class: ") || line.indexOf("=>") < 1 )
                    continue;

                // Drops the Class: label, then one access modifier word. For "Class: public
                // p.Foo\t=> a", nName is p.Foo (the text before the tab) and oName is a (the text
                // from three characters past =>), so the table maps a to p.Foo.
                line = line.substring(line.indexOf(' ')+1).trim();
                if( line.startsWith("public") || line.startsWith("private") || line.startsWith("protected") )
                    line = line.substring(line.indexOf(" ")+1);
                // A line without a tab makes substring throw; the catch below logs it and stops
                // loading, leaving changelogFound false and the table partly filled.
                nName = line.substring(0, line.indexOf("\t")).trim();
                oName = line.substring(line.indexOf("=>") + 3).trim();

                classChangeTable.put(oName, nName);
            }
            changelogFound = true;
        }
        catch( FileNotFoundException e )   {   }
        catch( Exception e )
        {
            // A FileNotFoundException is dropped silently, other failures are logged; either way
            // traces stay unchanged.
            logger.error("unable to load screen resource:" + e);
        }
        finally
        {
            try{ if(br != null) br.close(); }catch(IOException e){}
        }
    }


    /* the change log is stored as a zip file without its "PK" header, xor-masked */
    private static BufferedReader initClassChangeTable_getBufferedReader() throws Exception
    {
        byte    buffer[]    = FileAccess.getResourceBytes("com/fenvonor/resources/tools/swing/screen.gif");
        byte    zipBuffer[] = new byte[buffer.length+2];

        // Each resource byte is XORed with the fixed mask and shifted two places to make room for
        // the header bytes set below.
        for(int i=0; i< buffer.length; i++)
            zipBuffer[i+2] = (byte)(buffer[i] ^ 76);
        zipBuffer[0] = 'P';
        zipBuffer[1] = 'K';


        ZipInputStream      zis = new ZipInputStream( new ByteArrayInputStream(zipBuffer) );
        // Positions the stream on the first entry; the reader then returns that entry's text,
        // decoded with the platform default charset.
        zis.getNextEntry();

        return new BufferedReader( new InputStreamReader(zis) );
    }

}
