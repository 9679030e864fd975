package com.fenvonor.jiveX.installer;

/**
 * Interface holding constants for properties used to exchange information
 * between jiveX installer modules.
 *
 */
public interface InstallerPropertyNames {

    /**
     * Property name for user privilegs.
     */
    String PROP_HAS_ADMIN_PRIVILEGS = "com.fenvonor.system.administratorprivilegs";

    /**
     * Property name - inital setting of the error logging option.
     */
    String PROP_ERROR_LOG = "com.fenvonor.jivex.installer.errorlog";

    /**
     * Property name - default setting for the debug logging option.
     */
    String PROP_DEBUG_LOG = "com.fenvonor.jivex.installer.debuglog";

    /**
     * Property name - default setting for the memory usage during archiving operations.
     */
    String PROP_ARCHIVING_MEM_USAGE = "com.fenvonor.jivex.installer.archiving.memusage";

    /**
     * Property name - operating system type.
     */
    String PROP_OPERATING_SYSTEM = "com.fenvonor.system.os";

    /**
     * Property name - physical memory size in MB.
     */
    String PROP_SYSTEM_MEMORY = "com.fenvonor.system.memory";

    /**
     * Property name - processor type.
     */
    String PROP_SYSTEM_PROCESSOR_TYPE = "com.fenvonor.system.processor.type";

    /**
     * Property name - processor speed in MHz.
     */
    String PROP_SYSTEM_PROCESSOR_SPEED = "com.fenvonor.system.processor.speed";

    /**
     * Property name - default server host.
     */
    String PROP_DEFAULT_HOST = "com.fenvonor.jivex.server.defaulthost";

    /**
     *  Property name - server host.
     */
    String PROP_SERVER_HOST = "com.fenvonor.jivex.server.host";

    /**
     * Property name - ping timeout.
     */
    String PROP_PING_TIMEOUT = "com.fenvonor.jivex.server.pingtimeout";

    /**
     * Property name - shutdown wait.
     */
    String PROP_SERVICE_SHUTDOWN_WAIT = "com.fenvonor.system.service.shutdown.wait";

    /**
     * Property name - shutdown timeout.
     */
    String PROP_SERVICE_SHUTDOWN_TIMEOUT = "com.fenvonor.system.service.shutdown.timeout";

    /**
     * Property name - database require update version 3.5.
     */
    String PROP_SERVER_TABLE_UPDATE_REQUIRED_35 = "com.fenvonor.jivex.server.tableupdaterequired35";

    /**
     * Property name - database require update version 3.6.
     */
    String PROP_SERVER_TABLE_UPDATE_REQUIRED_36 = "com.fenvonor.jivex.server.tableupdaterequired36";

    /**
     * Property name - database table update no longer possible.
     */
    String PROP_SERVER_TABLE_UPDATE_IMPOSSIBLE = "com.fenvonor.jivex.server.tableupdateimpossible";

    /**
     * Property name - default server port.
     */
    String PROP_DEFAULT_PORT = "com.fenvonor.jivex.server.defaultport";

    /**
     * Property name - server port.
     */
    String PROP_SERVER_PORT = "com.fenvonor.jivex.server.port";

    /**
     * Property value - identifier for archiving server installation.
     */
    String PROP_INSTALL_SERVER_TYPE_ARCHVING = "Archiving";

    /**
     * Property value - identifier for standard server installation.
     */
    String PROP_INSTALL_SERVER_TYPE_STANDARD = "Standard";

    /**
     * Property value - identifier for complete server installation.
     */
    String PROP_INSTALL_SERVER_TYPE_COMPLETE = "Complete";

    /**
     * Property name - JDBC database driver fully qualified
     * driver class name.
     */
    String PROP_DATABASE_DRIVER = "com.fenvonor.install.database.driver";

    /**
     * Property name - JDBC database connection string.
     */
    String PROP_DATABASE_STRING = "com.fenvonor.install.database.string";

    /**
     * Property name - JDBC database user name.
     */
    String PROP_DATABASE_USER_NAME = "com.fenvonor.install.database.user.name";

    /**
     * Property name - JDBC database user password.
     */
    String PROP_DATABASE_USER_PASSWORD = "com.fenvonor.install.database.user.password";

    /**
     * Keep previous images.
     */
    String PROP_KEEP_PREVIOUS_SERIES = "com.fenvonor.install.keepimages";

    /**
     * Path were to search for previous images.
     */
    String PROP_PREVIOUS_SERIES_LOCATION = "com.fenvonor.install.previousimagedir";

    /**
     * Path were to put previous images.
     */
    String PROP_CURRENT_SERIES_LOCATION = "com.fenvonor.install.currentimagedir";

    /**
     * search directory for previous offlinefiles
     */
    String PROP_PREVIOUS_OFFLINE_LOCATION = "com.fenvonor.install.previousofflinedir";

    /**
     * search directory for previous installation directory
     */
    String PROP_PREVIOUS_INSTALL_DIR = "com.fenvonor.install.previousinstalldir";

    /**
     * Path were to search for previous database.
     */
    String PROP_PREVIOUS_DB_LOCATION = "com.fenvonor.install.previousdatabasedir";

    /**
     * Path were to search for previous mysql.
     */
    String PROP_PREVIOUS_MYSQL_LOCATION = "com.fenvonor.install.previousmysqldir";

    /**
     * Copy previous database.
     */
    String PROP_PREVIOUS_DB_COPY = "com.fenvonor.install.copypreviousdatabase";

    /**
     * Path were to search for previous license.
     */
    String PROP_PREVIOUS_LICENSE_LOCATION = "com.fenvonor.install.previouslicensedir";

    /**
     * Copy previous license.
     */
    String PROP_PREVIOUS_LICENSE_COPY = "com.fenvonor.install.copypreviouslicense";

    /**
     * Path were to search for previous configuration.
     */
    String PROP_PREVIOUS_CFG_LOCATION = "com.fenvonor.install.previouscfgdir";

    /**
     * Copy previous configuration.
     */
    String PROP_PREVIOUS_CFG_COPY = "com.fenvonor.install.copypreviouscfg";
    
   /**
    * Resourceprovider location.
    */
    String PROP_PREVIOUS_RESOURCEPROVIDER_LOCATION = "com.fenvonor.install.previousaddondir";

    /**
     * Copy previous resourceProvider.
     */
    String PROP_PREVIOUS_RESOURCEPROVIDER_COPY = "com.fenvonor.install.copypreviousaddon";
    
    /**
     * Path were to search for previous add-on directory.
     */
    String PROP_PREVIOUS_ADDON_LOCATION = "com.fenvonor.install.previousaddondir";

    /**
     * Copy previous add-ons.
     */
    String PROP_PREVIOUS_ADDON_COPY = "com.fenvonor.install.copypreviousaddon";


    /**
     * Path were to search for previous add-on bin directory.
     */
    String PROP_PREVIOUS_BIN_LOCATION = "com.fenvonor.install.previousbindir";

    /**
     * Copy previous add-on bins.
     */
    String PROP_PREVIOUS_BIN_COPY = "com.fenvonor.install.copypreviousbin";

    /**
     * Set if the previous installation has the same version as the one
     * that is being installed.
     */
    String PROP_PREVIOUS_INSTALLATION_SAME_VERSION = "com.fenvonor.install.previousinstallationsameversion";

    /**
     * The version of the previous installation.
     */
    String PROP_PREVIOUS_INSTALLATION_VERSION = "PREVIOUS_INSTALLATION_VERSION";

    /**
     * Path where webstart files are copied.
     */
    String PROP_WEBSTART_DATA_HOME = "com.fenvonor.install.webstart.home";

    /**
     * Path where the http server files are copied.
     */
    String PROP_HTTPSERVER_DATA_HOME = "com.fenvonor.install.httpserver.home";

    /**
     * True if the http Server was installed successfully.
     */
    String PROP_HTTPSEVER_INSTALLED = "com.fenvonor.install.httpserver.success";

    /**
     * MySql previous installation detected.
     */
    String PROP_PREVIOUS_MYSQL = "com.fenvonor.install.previous_mysql_found";

    /**
     * List of paths that will be uninstalled
     */
    String PROP_UNINSTALL_PATHS = "com.fenvonor.install.remove.path";

    /**
     * List of files that will be uninstalled
     */
    String PROP_UNINSTALL_FILES = "com.fenvonor.install.remove.file";

    /**
     * List of regkeys that will be uninstalled
     */
    String PROP_UNINSTALL_REGKEYS = "com.fenvonor.install.remove.registry";

    /**
     * If the setup should try to merge the .config files (old+default)
     */
    String PROP_MERGE_CONFIGS = "com.fenvonor.install.mergeconfig";

    /**
     * If the setup should restart the WindowsExplorer
     */
    String PROP_RESTART_XP_EXPLORER = "com.fenvonor.install.restartexplorer";

    /**
     * Property containing the minimum of free disk space required in order
     * to install the images directory.
     */
    String PROP_IMAGES_SPACE_MONITOR_VALUE = "com.fenvonor.install.diskspace.monitor.images";

    /**
     * Property containing the minimum of free disk space required in order
     * to install the database directory.
     */
    String PROP_DB_SPACE_MONITOR_VALUE = "com.fenvonor.install.diskspace.monitor.database";

}
