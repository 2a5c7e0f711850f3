/*
 * Passes a list of strings to another component through one temporary file in the app's private
 * files folder. writeMvpdToFile clears that folder, writes each entry run through
 * StringCodec.encode followed by a newline, and returns the file's short random name.
 * getMvpdDataFromFile takes that name, decodes each line back into the list and deletes the file.
 * A write must come before its matching read, and any I/O failure is logged and yields whatever
 * was written or read so far.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.adobepass;

import android.content.Context;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.utils.StringCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdobePassMvpdHelper {
    private static String TAG = AdobePassMvpdHelper.class.getSimpleName();
    private static String BASE_FOLDER = "mvpd_data_temp";
    public static final String SEPARATOR = "/";

    /**
     * Deletes each file directly inside the temp folder, and does nothing when the folder does not
     * exist yet.
     */
    static void cleanUp(Context context) {
        File tempFolder = new File(context.getFilesDir() + SEPARATOR + BASE_FOLDER);
        if (tempFolder.isDirectory()) {
            File[] files = tempFolder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    static String writeMvpdToFile(List<String> mvpdData, Context context) {
        // Clearing first keeps files from earlier writes from piling up, so the folder normally
        // holds only the newest file.
        cleanUp(context);
        File tempFolder = new File(context.getFilesDir() + SEPARATOR + BASE_FOLDER);
        tempFolder.mkdir();

        // The name is the first five characters of a random UUID, for example "3f2a9"; it is the
        // key the reader needs.
        String filenameIdentifier = UUID.randomUUID().toString().substring(0, 5);
        File file = new File(context.getFilesDir() + SEPARATOR + BASE_FOLDER + SEPARATOR + filenameIdentifier);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            for (String data : mvpdData) {
                fileWriter.write(StringCodec.encode(data));
                // The newline marks where one entry ends, so the reader can split the entries with
                // readLine.
                fileWriter.write("\n");
            }
        } catch (IOException e) {
            // The name is still returned after a failure, so the reader may find a partial file or
            // none and get fewer entries.
            Logger.builder().tag(TAG).message("Unable to write the MVPD_data to a file").throwable(e).error();
            // Return gracefully.
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException closeException) {
                // nothing to do at this point
            }
        }

        return filenameIdentifier;
    }

    static List<String> getMvpdDataFromFile(String filename, Context context) {
        File file = new File(context.getFilesDir() + SEPARATOR + BASE_FOLDER + SEPARATOR + filename);
        List<String> mvpdData = new ArrayList<>();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                mvpdData.add(StringCodec.decode(line));
            }
        } catch (IOException e) {
            // A missing or unreadable file lands here, and the caller gets an empty or partial
            // list instead of an exception.
            Logger.builder().tag(TAG).message("Unable to read the file at %s", file.getAbsolutePath()).throwable(e).error();
            // Return gracefully.
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException closeException) {
                // nothing to do at this point
            }
        }

        // The file is deleted after every read attempt, so reading the same name a second time
        // gives an empty list.
        file.delete();
        return mvpdData;
    }

}
