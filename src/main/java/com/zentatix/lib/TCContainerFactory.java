/*
 * Builds the tag container for one site and container pair, first from a configuration string
 * cached in shared preferences and otherwise from a bundled asset with the same key name. It then
 * asks for a fresh download by local broadcast when the stored download time is older than the
 * container's frequency. defaultContainer is the loading entry point, and
 * containerForConfigurationString is the path that receives downloaded text, parses it, caches it,
 * hands it to the ZentaTix instance and announces the change. The isFetchingConfiguration flag
 * links the two: it is set when a request is broadcast and cleared whenever a string is parsed.
 */
package com.zentatix.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zentatix.lib.enums.ETCRequestType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TCContainerFactory {
    private final int siteID;
    private final int containerID;
    private final TCContainerConfiguration configuration;
    private final Context applicationContext;
    /**
     * True from the moment a configuration request is broadcast until the next call to
     * parseConfigurationData, whatever that parse returns.
     */
    private Boolean isFetchingConfiguration;

    public TCContainerFactory(int siteID, int containerID, Context applicationContext)
    {
        this.siteID = siteID;
        this.containerID = containerID;
        this.applicationContext = applicationContext;
        this.configuration = new TCContainerConfiguration(siteID, containerID, true);
        this.isFetchingConfiguration = false;
    }

    public void reloadContainer()
    {
        TCLogger.getInstance().logMessage("Downloading container", Log.INFO);
        // The download URL comes from the configuration object built in the constructor for this
        // site and container pair.
        String confURL = this.configuration.downloadURL();

        Intent httpRequestIntent = new Intent("TCNotification: Configuration Request");
        httpRequestIntent.putExtra("url", confURL);
        // The request type travels as the decimal text of the enum value, produced by the string
        // concatenation.
        httpRequestIntent.putExtra("RequestType", ""+ETCRequestType.CONFIGURATION.getValue());
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(httpRequestIntent);

        // Set only after the broadcast, so defaultContainer can tell that a request is already
        // outstanding and avoid sending another.
        isFetchingConfiguration = true;
    }

    private void downloadContainerIfNecessary(TCContainer container)
    {
        // No usable local container, so a download is requested whatever the stored time says.
        if (container == null)
        {
            reloadContainer();
        }
        else
        {
            String timeKey = String.format(java.util.Locale.US, "ContainerLastDownloadTime_%d_%d", this.siteID, this.containerID);
            // frequency is divided by 1000 and compared with a difference of getNow values, and
            // the stored time is itself written from getNow. For example, a frequency of 3600000
            // gives 3600, so a stored time of 1000 and a now of 4700 (difference 3700) trigger a
            // reload, while a difference of exactly 3600 does not.
            double frequencySeconds = container.frequency/1000.0;
            double now = TCPredefinedVariables.getInstance().getNow();
            // A container never downloaded (bundled asset) has no stored time and counts as time 0.
            String lastTime = TCSharedPreferences.retrieveInfoFromSharedPreferences(timeKey, this.applicationContext);
            double oldTime = lastTime.isEmpty() ? 0 : Double.parseDouble(lastTime);

            if (now - oldTime> frequencySeconds) {
                reloadContainer();
            }
        }
    }

    private TCContainer parseConfigurationData(String data)
    {
        // Cleared before parsing, so the pending state ends even when the parser returns null.
        isFetchingConfiguration = false;
        TCParser parser = new TCParser(data);
        return parser.parse();
    }

    /**
     * Callback path for downloaded configuration text; the preference key is the same one
     * defaultContainer reads.
     */
    public void containerForConfigurationString(String data, ZentaTix TC)
    {
        String keyConfigurationData = String.format(java.util.Locale.US, "TCConf_%d_%d", this.siteID, this.containerID);

        /* If (new data different than previous data) AND (new data is not empty) */
        String oldData = TCSharedPreferences.retrieveInfoFromSharedPreferences(keyConfigurationData, this.applicationContext);
        // Text identical to the cached copy is skipped, so an unchanged download neither re-sets
        // the container nor refreshes the stored download time.
        if (!oldData.equals(data) && data != null && !data.isEmpty()) {

            TCContainer container = parseConfigurationData(data);
            if (container != null) {
                // The cache is written only after a successful parse, so an unparseable payload
                // never replaces the previous configuration.
                TCSharedPreferences.saveInfoToSharedPreferences(keyConfigurationData, data, this.applicationContext);
                TCLogger.getInstance().logMessage("Configuration downloaded, setting container (" + siteID + " , " + containerID + ")", Log.INFO);
                // Tabs are turned into newlines only for the verbose log output.
                TCLogger.getInstance().logMessage(data.replaceAll("\t", "\n"), Log.VERBOSE);
                TCLogger.getInstance().logMessage("Found " + container.tags.size() + " tags, OK", Log.INFO);

                TC.setContainer(container);

                /* On prévient les listeners que le conteneur a changé. */
                Intent diffuseIntent = new Intent("TCNotification: Container Changed");
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(diffuseIntent);

                /* Remember container download time */
                String now = String.valueOf(TCPredefinedVariables.getInstance().getNow());
                String timeKey = String.format(java.util.Locale.US, "ContainerLastDownloadTime_%d_%d", this.siteID, this.containerID);
                TCSharedPreferences.saveInfoToSharedPreferences(timeKey, now, this.applicationContext);
            }
        }
    }

    /**
     * Cached preferences take precedence over the asset. Both use the key
     * "TCConf_<siteID>_<containerID>", so siteID 12 and containerID 3 read the asset file
     * "TCConf_12_3".
     */
    public TCContainer defaultContainer() {
        TCContainer container = null;
        String keyConfigurationData = String.format(java.util.Locale.US, "TCConf_%d_%d", this.siteID, this.containerID);
        String userDefaultV = TCSharedPreferences.retrieveInfoFromSharedPreferences(keyConfigurationData, this.applicationContext);

        if (userDefaultV == null || userDefaultV.isEmpty()) {
            // file exists?
            AssetManager assetManager = this.applicationContext.getAssets();
            BufferedReader reader = null;

            try {
                InputStream inputStream = assetManager.open(keyConfigurationData);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String data = "";
                String line = reader.readLine();
                while (line != null) {
                    //process line
                    data = data + line;
                    line = reader.readLine();
                }
                TCLogger.getInstance().logMessage("Loading container from default configuration", Log.INFO);
                container = parseConfigurationData(data);
            }  catch (FileNotFoundException e) {
                // A missing asset is only logged; container stays null, which later leads
                // downloadContainerIfNecessary to request a download.
                TCLogger.getInstance().logMessage("No default configuration file: " + e.getMessage(), Log.ASSERT);
            } catch (IOException e) {
                TCLogger.getInstance().logMessage("Error loading configuration from file: " + e.getMessage(), Log.ASSERT);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        TCLogger.getInstance().logMessage("Error closing file: " + e.getMessage(), Log.ASSERT);
                    }
                }
            }
        } else {
            TCLogger.getInstance().logMessage("Loading container from user defaults", Log.INFO);
            container = parseConfigurationData(userDefaultV);
        }

        // A siteID of 0 returns whatever was loaded locally and never requests a download.
        if (this.siteID != 0) {
            /* while a configuration download is pending, return no container */
            if (isFetchingConfiguration) {
                container = null;
            } else {
                downloadContainerIfNecessary(container);
            }
        }

        return container;
    }
}
