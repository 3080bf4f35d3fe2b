/*
 * Searches an mp4parser box tree depth-first for boxes whose type matches any of the given
 * four-character codes. Matches are returned in file order. findBox wraps the search for a single
 * code and returns the first match, or null when there is none.
 */
package watermark;

import java.util.ArrayList;
import java.util.List;

import org.mp4parser.Box;
import org.mp4parser.Container;

public class BoxFinder {

    public static Box findBox(Container container, String type) {
        List<Box> boxes = findBoxes(container, new String[]{type});
        if (boxes == null || boxes.isEmpty()) {
            return null;
        }

        return boxes.get(0);
    }

    public static List<Box> findBoxes(Container container, String[] fourCCs) {
        List<Box> found = new ArrayList<>();
        return collectBoxes(container, fourCCs, found);
    }

    public static List<Box> collectBoxes(Container container, String[] fourCCs, List<Box> found) {
        for (Box box : container.getBoxes()) {
            // A box whose type appears twice in fourCCs is added twice.
            for (String fourCC : fourCCs) {
                if (box.getType().equals(fourCC)) {
                    found.add(box);
                }
            }

            // Recursion also enters boxes that matched, so a nested box of the same type appears
            // in the list right after its parent.
            if (box instanceof Container) {
                collectBoxes((Container) box, fourCCs, found);
            }
        }

        return found;
    }

}
