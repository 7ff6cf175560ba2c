/*
 * Stand-in for Firebase Storage: the bucket is a local folder named by the system property
 * "firebase.storage.dir".
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static FirebaseStorage instance;

    public static FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** A gs://bucket/path URL; the path inside the bucket is kept, the bucket is the folder. */
    public StorageReference getReferenceFromUrl(String gsUrl) {
        // Any string passes; Firebase throws IllegalArgumentException for a malformed URL.
        String rest = gsUrl.startsWith("gs://") ? gsUrl.substring(5) : gsUrl;
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
