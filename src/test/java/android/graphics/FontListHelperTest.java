/*
 * Round-trips the two XML formats that FontListHelper handles. One is the system fonts.xml
 * familyset, parsed into a FontList that holds families and aliases in document order. The other
 * is a preset font list of name, file and path entries. Each test parses a file and checks its
 * fields, then writes the result back with the matching put2 method and parses the written file
 * again to check the data survived.
 */
package android.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontListHelperTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One family with two fonts plus two aliases: one closed with an end tag, and one self-closing
     * with a weight, so both alias forms are covered.
     */
    private static final String FONTS =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<familyset version=\"22\">\n"
            + "  <family name=\"sans-serif\" lang=\"en\">\n"
            + "    <font weight=\"400\" style=\"normal\">Roboto-Regular.ttf</font>\n"
            + "    <font weight=\"700\" style=\"italic\">Roboto-BoldItalic.ttf</font>\n"
            + "  </family>\n"
            + "  <alias name=\"arial\" to=\"sans-serif\"></alias>\n"
            + "  <alias name=\"sans-serif-medium\" to=\"sans-serif\" weight=\"500\" />\n"
            + "</familyset>\n";

    @Test
    public void fontsXmlParsesAndWritesBack() throws Exception {
        File source = tmp.newFile("fonts.xml");
        Files.write(source.toPath(), FONTS.getBytes(StandardCharsets.UTF_8));
        FontListHelper.FontList list = FontListHelper.parse(source);

        assertEquals("22", list.version);
        // Families and aliases share one items list, and isFamily tells them apart.
        assertEquals(3, list.items.size());
        FontListHelper.FontItem family = list.items.get(0);
        assertTrue(family.isFamily);
        assertEquals("en", family.lang);
        assertEquals("Roboto-BoldItalic.ttf", family.fonts.get(1).fontName);
        assertEquals("italic", family.fonts.get(1).style);
        // an alias with an end tag keeps its name
        FontListHelper.FontItem alias = list.items.get(1);
        assertFalse(alias.isFamily);
        assertEquals("arial", alias.name);
        assertEquals("sans-serif", alias.alias.toName);
        assertEquals("500", list.items.get(2).alias.weight);

        File copy = tmp.newFile("copy.xml");
        assertTrue(FontListHelper.put2Xml(copy, list));
        String written = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        // The raw written text is checked too, so the alias must come out with its name and to
        // attributes in this order, not just parse back correctly.
        assertTrue(written, written.contains("<alias name=\"arial\" to=\"sans-serif\""));
        FontListHelper.FontList again = FontListHelper.parse(copy);
        assertEquals(3, again.items.size());
        assertEquals("Roboto-Regular.ttf", again.items.get(0).fonts.get(0).fontName);
        assertEquals("sans-serif-medium", again.items.get(2).name);
    }

    @Test
    public void presetFontsSkipOtherElementsAndRoundTripPaths() throws Exception {
        // The comment element sits between the two font entries and must be skipped without
        // breaking the parse of the second one.
        String xml = "<fontlist>\n"
                + "  <font><name>Round</name><file>Round.ttf</file><path>@system@fonts</path></font>\n"
                + "  <comment>made by hand</comment>\n"
                + "  <font><name>Mono</name><file>Mono.ttf</file><path>@data@fonts</path></font>\n"
                + "</fontlist>";
        List<FontListHelper.PresetFont> fonts = FontListHelper.parsePresetFonts(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, fonts.size());
        assertEquals("Round", fonts.get(0).fontDisplayName);
        // fullPath joins path and file after each @ in the path becomes a slash, so @system@fonts
        // plus Round.ttf gives /system/fonts/Round.ttf.
        assertEquals("/system/fonts/Round.ttf", fonts.get(0).fullPath);
        assertEquals("/data/fonts/Mono.ttf", fonts.get(1).fullPath);

        File out = tmp.newFile("preset.xml");
        assertTrue(FontListHelper.put2PresetFontXml(out, fonts));
        String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // Writing stores the path in its @ form again, and parsing the written file through the
        // File overload gives back the same full path.
        assertTrue(written, written.contains("<path>@data@fonts</path>"));
        assertEquals("/data/fonts/Mono.ttf", FontListHelper.parsePresetFonts(out).get(1).fullPath);
    }
}
