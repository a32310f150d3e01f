/*
 * Checks DependencyGraph.topologicalSort. The dependencies map is filled directly, each key
 * listing the nodes it depends on, and addNode adds nodes that have no entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DependencyGraphTest {

    @Test
    public void sortPutsEachNodeAfterItsDependencies() {
        DependencyGraph<String> graph = new DependencyGraph<>();
        graph.dependencies.put("app", new ArrayList<>(Arrays.asList("ui", "core")));
        graph.dependencies.put("ui", new ArrayList<>(Arrays.asList("core")));
        graph.addNode("core");
        // "docs" has no dependencies and nothing depends on it, yet the sort must still include
        // it.
        graph.addNode("docs");

        ArrayList<String> sorted = graph.topologicalSort();

        assertEquals(4, sorted.size());
        assertTrue(sorted.indexOf("core") < sorted.indexOf("ui"));
        assertTrue(sorted.indexOf("ui") < sorted.indexOf("app"));
        assertTrue(sorted.contains("docs"));
    }

    @Test
    public void cycleThrows() {
        DependencyGraph<String> graph = new DependencyGraph<>();
        // "a" and "b" depend on each other, so no order exists and the sort must throw a
        // RuntimeException with this message.
        graph.dependencies.put("a", new ArrayList<>(Arrays.asList("b")));
        graph.dependencies.put("b", new ArrayList<>(Arrays.asList("a")));
        try {
            graph.topologicalSort();
            throw new AssertionError("a cycle must throw");
        } catch (RuntimeException e) {
            assertEquals("This graph contains cyclic dependencies", e.getMessage());
        }
    }
}
