/*
 * Tests SystemUpdatesXMLParser, which reads update files into four tables: shortcut mappings,
 * widget component mappings, widget-host package mappings and a package uninstall list. parse
 * writes one file holding a single package element for "com.old.home". It puts the given children
 * in that element, followed by a remove element. It then calls the private
 * ReadAndParseXMLUpdateFile by reflection, and the tests read the tables directly.
 */
package com.motorola.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdatesXMLParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Reads one update file as ScanSystemUpdateFiles does for each file of /system/etc/updates.
    private SystemUpdatesXMLParser parse(String entries) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), "<updates>\n<package old=\"com.old.home\">\n" + entries
                + "\n<remove/>\n</package>\n</updates>\n");
        SystemUpdatesXMLParser parser = new SystemUpdatesXMLParser();
        ReflectionHelpers.callInstanceMethod(parser, "ReadAndParseXMLUpdateFile",
                ClassParameter.from(File.class, file));
        return parser;
    }

    @Test
    public void updateFileFillsTheFourTables() throws Exception {
        assertFalse(new SystemUpdatesXMLParser().ScanSystemUpdateFiles());   // no update folder

        SystemUpdatesXMLParser parser = parse(
                "<shortcut newpackage=\"com.new.home\" oldclass=\"com.old.home.Main\""
                + " newclass=\"com.new.home.Main\"/>\n"
                + "<widget newpackage=\"com.new.clock\" oldclass=\"com.old.Clock\""
                + " newclass=\"com.new.clock.Clock\"/>\n"
                + "<widget_host newpackage=\"com.new.host\"/>");
        // The key takes its package from the enclosing old attribute and its class from oldclass,
        // and the value uses newpackage and newclass. The widget key keeps "com.old.Clock"
        // unchanged even though that class is outside the old package.
        assertEquals(Map.of(new ComponentName("com.old.home", "com.old.home.Main"),
                new ComponentName("com.new.home", "com.new.home.Main")), parser.mShortcutMappingTable);
        assertEquals(Map.of(new ComponentName("com.old.home", "com.old.Clock"),
                new ComponentName("com.new.clock", "com.new.clock.Clock")), parser.mWidgetMappingTable);
        // widget_host maps the old package name straight to newpackage, with no class names.
        assertEquals(Map.of("com.old.home", "com.new.host"), parser.mWidgetHostMappingTable);
        // The remove element adds the enclosing old package to the uninstall list.
        assertEquals(List.of("com.old.home"), parser.mUninstallList);
    }

    @Test
    public void unknownElementIsSkippedWithItsChildren() throws Exception {
        // The unknown element and its child must be skipped together, so the remove after them is
        // still read and the uninstall list still holds the old package.
        SystemUpdatesXMLParser parser = parse("<note><detail/></note>");
        assertEquals(List.of("com.old.home"), parser.mUninstallList);
    }
}
