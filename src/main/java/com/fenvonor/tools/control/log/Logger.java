package com.fenvonor.tools.control.log;

/**
 * This logger interface provides logging without depending on a specific logging framework in the implementation. The
 * log interface allows for levels debug, info, warn, error and fatal log messages to be logged.
 * The concrete log level of a logger can be specified by method {@link #setLevel}. If no level is specified (that is
 * {@link #DEFAULT} set), the log level of the container it belongs to is used.
 */
public interface Logger {

    /**
     * System property holding the path of the log file.
     */
    public static final String PROPKEY_LOGFILE = "jx.log.file";

    /**
     * No own level; the level of the containing logger is used.
     */
    public static final int DEFAULT = 0;

    /**
     * Only debugging and even more important messages are logged.
     */
    public static final int DEBUG   = 1;

    /**
     * Informational and even more important messages are logged.
     * A message of info level can tell completed normal processing steps.
     */
    public static final int INFO    = 2;

    /**
     * Warnings and even more important messages are logged.
     * A warning message notifies about unclear processing situations eg that a special case is processed 
     * by an alternative, however usually correct way.
     */
    public static final int WARN    = 3;

    /**
     * Errors and fatal messages are logged.
     * An error message reports about situations, where processing was not possible or things might run inconsistent.
     */
    public static final int ERROR   = 4;

    /**
     * Fatal messages are logged only.
     * A fatal message reports situations where execution can not continue.
     */
    public static final int FATAL   = 5;

    /**
     * Nothing is logged even fatal messages are omitted. Use carefully!
     */
    public static final int OFF     = 6;

    /**
     * Log a message with the logger's level <code>fatal</code>.
     *
     * @param msg the message
     *
     * @see #setLevel
     * @see #getLevel
     */
    void fatal(Object msg);

    /**
     * Log a message with the logger's level <code>fatal</code>.
     *
     * @param msg the message
     * @param t   Throwable
     *
     * @see #setLevel
     * @see #getLevel
     */
    void fatal(Object msg, Throwable t);

    /**
     * Check if fatal is enabled.
     */
    boolean fatalIsEnabled();

    /**
     * Log a message with the logger's level <code>error</code>.
     *
     * @param msg the message
     *
     * @see #setLevel
     * @see #getLevel
     */
    void error(Object msg);

    /**
     * Log a message with the logger's level <code>error</code>.
     *
     * @param msg the message
     * @param t   Throwable
     *
     * @see #setLevel
     * @see #getLevel
     */
    void error(Object msg, Throwable t);

    /**
     * Check if error is enabled.
     */
    boolean errorIsEnabled();
    
    /**
     * Log a message with the logger's level <code>warn</code>.
     *
     * @param msg the message
     *
     * @see #setLevel
     * @see #getLevel
     */
    void warn(Object msg);

    /**
     * Log a message with the logger's level <code>warn</code>.
     *
     * @param msg the message
     * @param t   Throwable
     *
     * @see #setLevel
     * @see #getLevel
     */
    void warn(Object msg, Throwable t);

    /**
     * Check if warn is enabled.
     */
    boolean warnIsEnabled();
    
    /**
     * Log a message with the logger's level <code>info</code>.
     *
     * @param msg the message
     *
     * @see #setLevel
     * @see #getLevel
     */
    void info(Object msg);

    /**
     * Log a message with the logger's level <code>info</code>.
     *
     * @param msg the message
     * @param t   Throwable
     * @see #setLevel
     * @see #getLevel
     */
    void info(Object msg, Throwable t);

    /**
     * Check if info is enabled.
     */
    boolean infoIsEnabled();
    
    /**
     * Log a message with the logger's level <code>debug</code>.
     *
     * @param msg the message
     *
     * @see #setLevel
     * @see #getLevel
     */
    void debug(Object msg);

    /**
     * Log a message with the logger's level <code>debug</code>.
     *
     * @param msg the message
     * @param t   Throwable
     *
     * @see #setLevel
     * @see #getLevel
     */
    void debug(Object msg, Throwable t);

    /**
     * Check if debug is enabled.
     */
    boolean debugIsEnabled();
    
    /**
     * Sets the logger's level.
     *
     * @param level DEFAULT, DEBUG, INFO, WARN, ERROR, FATAL or OFF
     *
     * @see #DEFAULT
     * @see #DEBUG
     * @see #INFO
     * @see #WARN
     * @see #ERROR
     * @see #FATAL
     * @see #OFF
     */
    void setLevel(int level);

    /**
     * Return the logger's level.
     *
     * @return level
     *
     * @see #DEFAULT
     * @see #DEBUG
     * @see #INFO
     * @see #WARN
     * @see #ERROR
     * @see #FATAL
     * @see #OFF
     */
    int getLevel();


    /**
     * Check if the logger would log messages of the given level.
     * It is up to the logger implementation to decide what 'enabled' means.
     *
     * @param level DEFAULT, DEBUG, INFO, WARN, ERROR, FATAL or OFF
     * @return true if the logger would log on this level, otherwise false.
     * @see #DEFAULT
     * @see #DEBUG
     * @see #INFO
     * @see #WARN
     * @see #ERROR
     * @see #FATAL
     * @see #OFF
     */
    boolean levelIsEnabled(int level);

    /**
     * Returns the name of the logger, that is the full implicit hierarchical name.
     *
     * @return the logger's name
     */
    String getName();
}
