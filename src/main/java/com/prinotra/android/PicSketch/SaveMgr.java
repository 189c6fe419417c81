/*
 * Keeps the app's saved state in one shared object: three settings, four path strings, four int
 * values and a map of named boolean flags. Instance() creates that object on its first call, and
 * every later call returns it. loadData fills the fields from data.bin under
 * SysHelper.saveFolderPath, and saveData writes them back. Neither method throws: each prints the
 * error and returns false. If loading stops partway, fields read before the error keep their new
 * values and the rest keep their old ones.
 */
package com.prinotra.android.PicSketch;

import com.prinotra.android.libapi.Log;
import com.prinotra.android.libapi.SysHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SaveMgr implements Serializable {
    public static SaveMgr instance = null;
    public static String TAG = "SaveMgr";

    public int settingOne = 0;
    public int settingTwo = 0;
    public int settingThree = 0;

    public String pathOne = "";
    public String pathTwo = "";
    public String pathThree = "";
    public String pathFour = "";

    public int valueOne = 0;
    public int valueTwo = 0;
    /**
     * Holds 300 until loadData replaces it with the stored value.
     */
    public int maxSize = 300;
    public int valueThree = 0;


    /**
     * Stored in the file as a count followed by key/boolean pairs; loadData puts them back by key,
     * so the HashMap's iteration order at save time does not matter.
     */
    public HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

    // Static

    public static SaveMgr Instance() {
        // Lazy creation: the first call allocates the object, and every later call returns that
        // same one.
        if (instance == null)
            instance = new SaveMgr();

        return instance;
    }

    // Methods

    public final boolean loadData() {
        Log.d(TAG, "## loadData...");
        boolean success = false;

        // The try-with-resources closes the stream even when a read throws. A readInt or readUTF
        // past the end of a short file throws EOFException, which the catch below turns into a
        // false result.
        try (FileInputStream fis = new FileInputStream(SysHelper.saveFolderPath + "data.bin")) {
            DataInputStream dis = new DataInputStream(fis);

            // Load Data Begin ==
            settingOne = dis.readInt();
            settingTwo = dis.readInt();
            settingThree = dis.readInt();

            pathOne = dis.readUTF();
            pathTwo = dis.readUTF();
            pathThree = dis.readUTF();
            pathFour = dis.readUTF();

            valueOne = dis.readInt();
            valueTwo = dis.readInt();
            maxSize = dis.readInt();
            valueThree = dis.readInt();

            // Load Flags Into Hashmap

            int count = dis.readInt();

            for (int i = 0; i < count; i++) {
                String key = dis.readUTF();
                Boolean value = dis.readBoolean();
                // put replaces an existing key, so if a key appears twice in the file, its last
                // value wins.
                flags.put(key, value);
            }

            dis.close();
            success = true;

        } catch (Exception ex) {
            // The failure is only printed; callers see it only through the false return.
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Writes the fields in loadData's order and format, so that loadData reads back what is saved.
     */
    public final boolean saveData() {
        Log.d(TAG, "## saveData...");
        boolean success = false;

        try {
            FileOutputStream fos = new FileOutputStream(SysHelper.saveFolderPath + "data.bin");
            DataOutputStream dos = new DataOutputStream(fos);

            dos.writeInt(settingOne);
            dos.writeInt(settingTwo);
            dos.writeInt(settingThree);

            dos.writeUTF(pathOne);
            dos.writeUTF(pathTwo);
            dos.writeUTF(pathThree);
            dos.writeUTF(pathFour);

            dos.writeInt(valueOne);
            dos.writeInt(valueTwo);
            dos.writeInt(maxSize);
            dos.writeInt(valueThree);

            // The size goes first so that loadData knows how many key/boolean pairs to read.
            dos.writeInt(flags.size());
            for (Map.Entry<String, Boolean> flag : flags.entrySet()) {
                dos.writeUTF(flag.getKey());
                dos.writeBoolean(flag.getValue());
            }

            // success is set only after close returns, so an error while writing or closing yields
            // false.
            dos.close();
            success = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }

    @Override
    public String toString() {
        return "SaveMgr";
    }

}
