/*
 * Shared string constants: configuration keys, a version label, and resource directory paths built
 * with the platform file separator.
 */
package com.pelvivan.defsim.core;

/**
 * This interface incapsulates the constants and settings used by the system.
 */
public interface Constants
{
    String version          = "1.0final";
    String    trueValue = "true";
    String    workingDirKey = "workingDir";

    String    imagesDir = "images" + System.getProperty("file.separator");
    String    resourcesDir = System.getProperty("file.separator") + "resources" + System.getProperty("file.separator");
    /**
     * With "/" as the separator, resourcesDir is "/resources/" and this is "/resources/module/".
     */
    String    moduleDir = Constants.resourcesDir + "module" + System.getProperty("file.separator");

    /**
     * The name of a parameter that should indicate if an external module must
     * be used.
     */
    String    useExternalModuleKey = "useExternalModule";


    String    pathSpecificKey         = "defsim.path.specific";
    String    systemConfigPath        =  "config/system.properties";

    // name of the main (core) module
    String    coreModuleName        =  "core";

    // directory, which contains circuits:
    String    circuitsDir        = Constants.resourcesDir +     "circuits" +  System.getProperty("file.separator");



    /**
     * Defines a value for unset parameter.
     */
    String    unsetValue            = null;

    /**
     * Interface fields are initialised in textual order, so circuitsDir must stay declared above
     * this line, or initTstDir would read it before it is set.
     */
    String tstDir = initTstDir();


    String circuitImagesDir = Constants.circuitsDir + "images" + System.getProperty("file.separator");

    static String initTstDir()
    {
        String agmDir = Constants.circuitsDir + "agm" +
                System.getProperty("file.separator");

        // With "/" as the separator the result is "/resources/circuits/tst/".
        return Constants.circuitsDir + "tst" +
                System.getProperty("file.separator");
    }
}
