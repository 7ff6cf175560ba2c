/*
 * Stand-in for Firebase Storage's object reference, read from the local bucket folder.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Fails when the object is missing or larger than maxBytes. */
    public Task<byte[]> getBytes(long maxBytes) {
        String dir = System.getProperty(FirebaseStorage.DIR_PROPERTY);
        File file = new File(dir == null ? "" : dir, path);
        if (dir == null || !file.isFile()) {
            return Task.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        if (file.length() > maxBytes) {
            return Task.forException(new IOException("The maximum allowed size was exceeded: " + path));
        }
        // The file is read at once on the calling thread, unlike Firebase, whose download runs in
        // the background.
        try {
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Task.forException(e);
        }
    }
}
