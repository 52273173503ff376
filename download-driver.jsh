// Calls the JavaFX screens' driver download command for the database named by -R-Ddriver=NAME (H2 when none);
// the driver lands unzipped in ~/.DbSchema/drivers/NAME. The command logs through the program's logging.
com.alravia.common.logging.LoggingSupport.INSTANCE.install(java.nio.file.Path.of(System.getProperty("user.home"), ".DbSchema", "logs"));
com.alravia.dbs.cli.command.connectivity.DownloadDriverCommand.downloadDriver(System.getProperty("driver", "H2"));
/exit
