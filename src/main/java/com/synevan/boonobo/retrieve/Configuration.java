/*
 * Loads key-value settings from a properties file once at construction, then answers lookups by
 * key and reports how many entries were loaded.
 */
package com.synevan.boonobo.retrieve;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class Configuration {

    Properties configFile;
    
    public Configuration(File cfg) {
        configFile = new java.util.Properties();
        try (FileInputStream in = new FileInputStream(cfg)) {
            configFile.load(in);
        } catch(Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public String getPropietat(String key) {
        return this.configFile.getProperty(key);
    }
	
    public int getNValors() {
        return this.configFile.size();
    }
}
