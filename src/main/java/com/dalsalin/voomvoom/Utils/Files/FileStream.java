/*
 * Reads a text file into a list of its lines, or creates a file at a path not yet taken and writes
 * lines to it through a PrintWriter. createFile must run before write, because only it opens the
 * writer; until then write does nothing. The append flag from the constructor is passed to the
 * FileWriter, so it matters when createNewFile ends up reusing an existing file. CloseFileWriter
 * releases the writer opened by createFile.
 */
package com.dalsalin.voomvoom.Utils.Files;

import android.util.Log;

import com.dalsalin.voomvoom.Utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FileStream {

    private static final String TAG = "File Stream";
    private String mPath;
    private File mFile;
    private boolean mAppend;

    private PrintWriter mPrintWriter;

    public FileStream(String path) {
        mPath = path;
    }

    public FileStream(String path, boolean append) {
        this(path);
        mAppend = append;
    }

    /**
     * Returns each line without its line terminator, in file order, and an empty list for an empty
     * file. On any IOException, such as a missing path, it logs and returns null instead of a
     * list, so callers must check for null.
     */
    public List<String> readFromFile() {
        List<String> values = new ArrayList<>();

        try {
            FileReader inputFile = new FileReader(mPath);
            BufferedReader buffer = new BufferedReader(inputFile);
            String line;

            while ((line = buffer.readLine()) != null) {
                values.add(line);
            }
            buffer.close();

        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        return values;
    }

    public void createFile(){
        // mPath is replaced by the path actually chosen, so the writer and later calls use that
        // path even if file creation failed.
        mPath = createNewFile();
        initializeFileWriter();
    }

    // Bumps the number in the file name until a free path is found
    private String createNewFile() {
        // Example: if "/logs/run1.txt" exists, lastIndexOf("1") splits it into head "/logs/run"
        // and tail ".txt", and the next try is "/logs/run2.txt". The search then looks for "2",
        // and so on until a free path is found.
        String path = mPath;
        String filename = "1";
        mFile = new File(mPath);
        int num = 1;
        try {
            while (mFile.exists() && !mFile.isDirectory()) {
                int index = path.lastIndexOf(filename);
                // A path with no occurrence of the current number cannot be bumped, so the loop
                // stops and the existing file is reused.
                if (index < 0)
                    break;
                String head = path.substring(0, index);
                String tail = path.substring(index + filename.length());
                filename = String.valueOf(++num);
                path = head + filename + tail;
                mFile = new File(path);
            }
            mFile.createNewFile();
        } catch (IOException e) {
            Logger.logError(TAG, "crash on createNewFile", e);
        }

        // The path is returned even when createNewFile threw, so the caller gets a path that may
        // not exist.
        return path;
    }

    public File getFile(){
        return mFile;
    }

    private void initializeFileWriter() {
        try {
            // An empty path skips opening the writer, which leaves mPrintWriter null and makes
            // write a no-op.
            if (!mPath.isEmpty()) {
                FileWriter stream = new FileWriter(mPath, mAppend);
                mPrintWriter = new PrintWriter(stream);
            }
        } catch (IOException e) {
            if (mPrintWriter != null)
                mPrintWriter.close();
            Logger.logError(TAG, "crash on initializeFileWriter", e);
        }
    }

    public void write(String data) {
        if (mPrintWriter != null)
            mPrintWriter.println(data);
    }

    public void CloseFileWriter() {
        if (mPrintWriter != null) {
            mPrintWriter.close();
        }

    }
}
