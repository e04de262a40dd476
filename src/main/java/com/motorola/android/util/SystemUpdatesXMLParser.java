/*
 * Reads update descriptions from the .xml files in /system/etc/updates and collects them into four
 * public collections: old-to-new component mappings for shortcuts and for widgets, old-to-new
 * package names for widget hosts, and packages to uninstall. ScanSystemUpdateFiles hands each file
 * to ReadAndParseXMLUpdateFile. That method walks one package element with a pull parser and keeps
 * the names of the child being read in the mOldPkg, mNewPkg, mOldCls and mNewCls fields, which
 * GetPackageDetails fills. The collections are not cleared anywhere here, so results from every
 * file and every scan add up.
 */
package com.motorola.android.util;

import android.content.ComponentName;
import android.util.Log;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Used to read system update's XML to process Shortcuts whose classes 
 * has been changed across different OS, so that user can get back same
 * experience and apps will get uninstalled, migrated etc.
 *
 */
public class SystemUpdatesXMLParser {
    /**
     * substring(0, 22) needs a simple name of at least 22 characters; this name has exactly 22, so
     * the tag is the whole name.
     */
    private static final String TAG =
        SystemUpdatesXMLParser.class.getSimpleName().substring(0, 22);
    /**
     * Evaluated once when the class loads, so changing the tag's log level later does not switch
     * debug output on or off.
     */
    private static final boolean LOGD = Log.isLoggable(TAG, Log.DEBUG);

    private static final String UPDATE_DIR = "/system/etc/updates";
    private static final String TAG_UPDATE = "updates";
    private static final String TAG_PACKAGE = "package";
    private static final String TAG_OLDPACKAGE = "old";
    private static final String TAG_NEWPACKAGE = "newpackage";
    private static final String TAG_NEWCLASS = "newclass";
    private static final String TAG_OLDCLASS = "oldclass";
    private static final String TAG_SHORTCUT = "shortcut";
    private static final String TAG_REMOVE = "remove";
    private static final String TAG_WIDGET = "widget";
    private static final String TAG_WIDGETHOST = "widget_host";
    /**
     * Null namespace suits the namespace-unaware parser created in ReadAndParseXMLUpdateFile.
     */
    private static final String NO_NAMESPACE = null;

    /**
     * mOldPkg comes from the package element and the others from each child element; all of them
     * persist across the children of the same package.
     */
    private String mOldPkg;
    private String mOldCls;
    private String mNewPkg;
    private String mNewCls;

    //map to hold class mapping information across system versions
    public HashMap<ComponentName, ComponentName> mShortcutMappingTable;
    public HashMap<ComponentName, ComponentName> mWidgetMappingTable;
    public HashMap<String, String> mWidgetHostMappingTable;

    //list to hold packages to uninstall
    public ArrayList<String> mUninstallList;

    public SystemUpdatesXMLParser() {
        mShortcutMappingTable = new HashMap<ComponentName, ComponentName>();
        mWidgetMappingTable = new HashMap<ComponentName, ComponentName>();
        mWidgetHostMappingTable = new HashMap<String, String>();
        mUninstallList = new ArrayList<String>();
    }

    /**
     * Called at the start of each file so names from the previous file are not reused.
     */
    private void clearXppData() {
        mOldPkg = null;
        mNewPkg = null;
        mOldCls = null;
        mNewCls = null;
    }

    /**
     * Entries appear in HashMap order, not in the order they were read from the files.
     */
    private void DumpMappingTable() {
        if ((mShortcutMappingTable != null) && (!mShortcutMappingTable.isEmpty())) {
            for (Map.Entry<ComponentName, ComponentName> e :
                    mShortcutMappingTable.entrySet()) {
                ComponentName key = e.getKey();
                ComponentName newCmp = e.getValue();
                Log.d(TAG, "old: " + key.toString());
                Log.d(TAG, "new: " + newCmp.toString());
            }
        }
        if ((mWidgetMappingTable != null) && (!mWidgetMappingTable.isEmpty())) {
            for (Map.Entry<ComponentName, ComponentName> e
                    : mWidgetMappingTable.entrySet()) {
                ComponentName key = e.getKey();
                ComponentName newCmp = e.getValue();
                Log.d(TAG, "oldwidget: " + key.toString());
                Log.d(TAG, "newwidget: " + newCmp.toString());
            }
        }
        if ((mWidgetHostMappingTable != null) && (!mWidgetHostMappingTable.isEmpty())) {
            for (Map.Entry<String, String> e
                    : mWidgetHostMappingTable.entrySet()) {
                String key = e.getKey();
                String newPkg = e.getValue();
                Log.d(TAG, "oldwidgethost: " + key.toString());
                Log.d(TAG, "newwidgethost: " + newPkg.toString());
            }
        }
        for (Iterator<String> it = mUninstallList.iterator(); it.hasNext();) {
            String pi = it.next();
            Log.d(TAG, "Uninstalling package : " + pi);
        }
    }

    /**
     * Matches by a case-sensitive name suffix only, so a directory named with .xml also passes,
     * later fails to open, and is logged as a non-existent file.
     */
    private FileFilter xmlFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.getName().endsWith(".xml");
        }
    };

    /**
     * Returns false when all four collections are empty after the scan, counting anything left by
     * earlier calls; a missing directory is not reported on its own. listFiles gives no defined
     * order, so when two files map the same old component, the file parsed last wins.
     */
    public boolean ScanSystemUpdateFiles() {
        boolean success = true;

        File updateDir = new File(UPDATE_DIR);
        File updateFiles[];
        if (updateDir != null && updateDir.exists()) {
            updateFiles = updateDir.listFiles(xmlFileFilter);
            // listFiles returns null when the directory cannot be read, and then no file is
            // parsed.
            if (updateFiles != null) {
                Log.i(TAG, "found total (" + updateFiles.length
                        + ") files in " + UPDATE_DIR);
                for (File xmlFile : updateFiles) {
                    ReadAndParseXMLUpdateFile(xmlFile);
                }
            }
        }
        if (mUninstallList.isEmpty() && mShortcutMappingTable.isEmpty()
            && mWidgetMappingTable.isEmpty()
            && mWidgetHostMappingTable.isEmpty()) {
            success = false;
            if (LOGD) Log.d(TAG, "No valid files @ (" + UPDATE_DIR + "), no action needed");
        }
        return success;
    }


    /**
     * Parses one file of the schema below; any read or parse error is logged and ends this file
     * only, keeping the entries already stored from it.
     */
    private void ReadAndParseXMLUpdateFile(File xmlFile) {
        FileReader frXml = null;
        String nexTag;

        // XML Schema
        // <updates>
        // <package old="com.target.updatetest"
        //       newpackage="com.target.updatetesttarget">
        //    <shortcut newpackage="com.target.updatetesttarget"
        //     oldclass="com.oldtarget.updatetest.Jump"
        //     newclass="com.target.updatetesttarget.Jump"/>
        //	 <remove/>
        //  </package>
        // </updates>
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();

            frXml = new FileReader(xmlFile);
            xpp.setInput(frXml);

            clearXppData();

            //verify <updates> TAG
            xpp.nextTag();
            if (LOGD) Log.d(TAG, "TAG = " + xpp.getName());
            // require throws XmlPullParserException unless the root element is updates, and the
            // generic catch below handles that.
            xpp.require(XmlPullParser.START_TAG, NO_NAMESPACE, TAG_UPDATE);


            //verify <package> TAG
            xpp.nextTag();
            if (LOGD) Log.d(TAG, "TAG = " + xpp.getName());
            xpp.require(XmlPullParser.START_TAG, NO_NAMESPACE, TAG_PACKAGE);
            // getAttributeValue gives null when the old attribute is absent.
            mOldPkg = xpp.getAttributeValue(NO_NAMESPACE, TAG_OLDPACKAGE);
            if (LOGD) Log.d(TAG, "old = " + mOldPkg);

            // Each branch consumes its child through the child's own end tag, so the first END_TAG
            // seen here is the package end tag and the loop stops there; a second package element
            // in the same file is not read.
            while (xpp.next() != XmlPullParser.END_TAG) {
                if (xpp.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                nexTag = xpp.getName();
                if (nexTag != null) {
                    if (LOGD) Log.d(TAG, nexTag);
                    if (nexTag.equals(TAG_SHORTCUT)) {
                        GetPackageDetails(xpp, nexTag);
                        // nextTag must land on the shortcut's own end tag, so the element has to
                        // be empty apart from whitespace; otherwise require throws and parsing of
                        // this file stops.
                        xpp.nextTag();
                        xpp.require(XmlPullParser.END_TAG, NO_NAMESPACE, TAG_SHORTCUT);
                        // ComponentName throws on a null package or class name, so a missing old,
                        // oldclass, newclass or newpackage attribute ends the file through the
                        // generic catch; a repeated old component replaces the earlier mapping.
                        mShortcutMappingTable.put(
                                new ComponentName(mOldPkg, mOldCls),new ComponentName(mNewPkg, mNewCls));
                    } else if (nexTag.equals(TAG_WIDGET)) {
                        GetPackageDetails(xpp, nexTag);
                        xpp.nextTag();
                        xpp.require(XmlPullParser.END_TAG, NO_NAMESPACE, TAG_WIDGET);
                        mWidgetMappingTable.put(
                                new ComponentName(mOldPkg, mOldCls), new ComponentName(mNewPkg, mNewCls));
                    } else if (nexTag.equals(TAG_WIDGETHOST)) {
                        xpp.require(XmlPullParser.START_TAG, NO_NAMESPACE,TAG_WIDGETHOST);
                        // Only newpackage is read here; the key is the package element's old
                        // attribute.
                        mNewPkg = xpp.getAttributeValue(NO_NAMESPACE, TAG_NEWPACKAGE);
                        xpp.nextTag();
                        xpp.require(XmlPullParser.END_TAG, NO_NAMESPACE, TAG_WIDGETHOST);
                        mWidgetHostMappingTable.put(mOldPkg, mNewPkg);
                    } else if (nexTag.equals(TAG_REMOVE)) {
                        xpp.require(XmlPullParser.START_TAG, NO_NAMESPACE, TAG_REMOVE);
                        xpp.nextTag();
                        xpp.require(XmlPullParser.END_TAG, NO_NAMESPACE, TAG_REMOVE);
                        // ArrayList keeps duplicates, so a package removed in two places is listed
                        // twice.
                        mUninstallList.add(mOldPkg);
                    }
                    else {
                        if (LOGD)
                            Log.d(TAG, "unknown tag(" + nexTag
                                + "), ignoring @ " + XmlPullParser.TYPES[xpp.getEventType()]);
                        // Skips the whole subtree of the unknown element and leaves the parser on
                        // its end tag, so the loop goes on with the next sibling.
                        XmlUtils.skipCurrentTag(xpp);
                        continue;
                    }
                } else {
                    if (LOGD) Log.d(TAG, "we are @ type "
                        + XmlPullParser.TYPES[xpp.getEventType()]);
                }
            }
        } catch (FileNotFoundException fne) {
            // FileNotFoundException is a subclass of IOException, so this catch has to come first
            // to be reached.
            Log.w(TAG, "non-existent file : " + xmlFile.toString());
        } catch (IOException ioe) {
            Log.w(TAG, "IO exception : " + ioe);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            try {
                if (frXml != null) {
                    // Closed in finally whether parsing finished or threw.
                    frXml.close();
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Reads the three attributes of a shortcut or widget element into the shared fields, with
     * absent ones becoming null; the result is true unless reading throws.
     */
    private boolean GetPackageDetails(XmlPullParser xpp, String tag) {
        boolean success = true;
        try {
            mNewPkg = xpp.getAttributeValue(NO_NAMESPACE, TAG_NEWPACKAGE);
            mOldCls = xpp.getAttributeValue(NO_NAMESPACE, TAG_OLDCLASS);
            mNewCls = xpp.getAttributeValue(NO_NAMESPACE, TAG_NEWCLASS);
            if (LOGD) Log.d(TAG, mNewPkg + " - " + mOldCls + " - " + mNewCls);
        } catch (Exception e) {
            Log.w(TAG, "Getting Package details failed for " + tag + ", " + e);
            success = false;
        }
        return success;
    }
}
