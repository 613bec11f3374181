/*
 * Tests how ElementDataHelper.parse turns a program's JSON into a tree of ElementData with items,
 * child elements, actions, events and parts. It also tests two walks over that tree: collecting
 * the files and directories a program refers to, and collecting advertising list ids.
 */
package cn.renleno.www.models.base.programdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ElementDataHelperTest {

    /**
     * One program that uses each nested key once; the part's resources use the keys Resource and
     * ITEM in that casing.
     */
    private static final String PROGRAM = "{\"type\":\"container\",\"id\":\"root\",\"background\":\"bg.png\","
            + "\"item\":[{\"src\":\"a.png\",\"duration\":\"5\"}],"
            + "\"element\":[{\"type\":\"image\",\"id\":\"child\",\"item\":[{\"src\":\"b.png\"}]}],"
            + "\"action\":[{\"action\":\"setdata\",\"item\":[{\"content\":\"hello\"}]}],"
            + "\"events\":[{\"name\":\"click\",\"action\":[{\"action\":\"play\",\"id\":\"child\"}]}],"
            + "\"part\":[{\"name\":\"p1\",\"Resource\":[{\"id\":\"r1\",\"ITEM\":[{\"src\":\"c.png\"}]}]}]}";

    @Test
    public void parseBuildsElementsItemsActionsEventsPartsAndAttributes() {
        ElementData data = ElementDataHelper.parse(PROGRAM);

        assertEquals("container", data.get("type"));
        assertEquals("root", data.get("id"));
        // The item array is not kept as a plain attribute and is reached only through getItems;
        // scalar values such as duration stay strings.
        assertNull(data.get("item"));
        assertEquals("a.png", data.getItems().get(0).get("src"));
        assertEquals("5", data.getItems().get(0).get("duration"));

        ElementData child = data.getElements().get(0);
        assertEquals("image", child.get("type"));
        assertEquals("b.png", child.getItems().get(0).get("src"));

        ActionData action = data.getActions().get(0);
        assertEquals("setdata", action.get("action"));
        assertEquals("hello", action.getItems().get(0).get("content"));

        // Events nest their own action list, read through getActions.
        EventData event = data.getEvents().get(0);
        assertEquals("click", event.get("name"));
        assertEquals("play", event.getActions().get(0).get("action"));
        assertEquals("child", event.getActions().get(0).get("id"));

        PartData part = data.getParts().get(0);
        assertEquals("p1", part.get("name"));
        // Resources under Resource and their items under ITEM are both found in this casing.
        ResourceData resource = part.getResources().get(0);
        assertEquals("r1", resource.get("id"));
        assertEquals("c.png", resource.getItems().get(0).get("src"));
    }

    @Test
    public void malformedJsonGivesAnEmptyElement() {
        // Malformed JSON throws nothing and gives an element with no attributes and empty,
        // non-null lists.
        ElementData data = ElementDataHelper.parse("{not json");

        assertNull(data.get("type"));
        assertTrue(data.getItems().isEmpty());
        assertTrue(data.getElements().isEmpty());
    }

    @Test
    public void collectFilesPutsDocumentsAndWebPagesInDirectoriesAndMediaInFiles() {
        ElementData data = ElementDataHelper.parse("{\"type\":\"container\",\"background\":\"bg.png\","
                + "\"element\":["
                + "{\"type\":\"document\",\"item\":[{\"src\":\"docs/manual\"}]},"
                + "{\"type\":\"web\",\"item\":[{\"url\":\"http://host/a.html\"},{\"url\":\"/web/site/index.html\"},"
                + "{\"url\":\"/web/site/readme.txt\"}]},"
                + "{\"type\":\"video\",\"item\":[{\"src\":\"movie.mp4\"},{\"src\":\"\"}]}]}");
        List<String> files = new ArrayList<>();
        List<String> directories = new ArrayList<>();

        ElementDataHelper.collectFiles(files, directories, data);

        // Files hold the background and the video's src in order; the empty src is skipped.
        assertEquals(Arrays.asList("bg.png", "movie.mp4"), files);
        // The document's src is listed as a directory as given. The remote http page adds nothing.
        // The two local pages under /web/site/ yield that directory once, with its trailing slash.
        assertEquals(Arrays.asList("docs/manual", "/web/site/"), directories);
    }

    @Test
    public void collectAdvertiseIdTakesParentsBeforeChildrenAndSkipsEmptyIds() {
        ElementData data = ElementDataHelper.parse("{\"type\":\"adarea\",\"adListId\":\"1\",\"element\":["
                + "{\"type\":\"container\",\"element\":[{\"type\":\"ADAREA\",\"adListId\":\"2\"}]},"
                + "{\"type\":\"adarea\",\"adListId\":\"\"}]}");

        // Parents come before nested children, ADAREA matches adarea regardless of case, and the
        // empty adListId is left out.
        assertEquals(Arrays.asList("1", "2"), ElementDataHelper.collectAdvertiseId(data));
    }
}
