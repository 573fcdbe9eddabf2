/*
 * Stand-in for LitePal's org.litepal.tablemanager.callback.DatabaseListener (LitePal is not
 * served): told when the database file is first created or moves to a newer version.
 */
package org.litepal.tablemanager.callback;

public interface DatabaseListener {
    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
