/*
 * Keeps a map from each node to its list of dependencies and orders the nodes so that every
 * dependency comes before the nodes that depend on it. topologicalSort resets the shared sorted
 * and visited sets and then runs a depth-first visit from every key. visit keeps the nodes on the
 * current path in visited, so reaching one of them again throws for a cycle. The returned list is
 * the internal one and is cleared by the next sort.
 */
package unnamed;

import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Represents nodes in a dependency graph and sorts them topologically.
 * @param <T> Node type.
 */
public final class DependencyGraph<T> {
    public final Pools.Pool<ArrayList<T>> listPool = new Pools.SimplePool<>(10);
    public final SimpleArrayMap<T, ArrayList<T>> dependencies;
    private final ArrayList<T> sorted;
    private final HashSet<T> visited;

    public DependencyGraph() {
        this.dependencies = new SimpleArrayMap<>();
        this.sorted = new ArrayList<>();
        this.visited = new HashSet<>();
    }

    private void visit(T node, ArrayList<T> sorted, HashSet<T> visited) {
        // A node that is already in sorted is skipped, so shared dependencies appear once. If A
        // and C both depend on B, the result is [B, A, C].
        if (!sorted.contains(node)) {
            if (visited.contains(node))
                throw new RuntimeException("This graph contains cyclic dependencies");

            visited.add(node);

            ArrayList<T> deps = dependencies.get(node);
            if (deps != null) {
                int count = deps.size();
                for (int i=0; i<count; i++) visit(deps.get(i), sorted, visited);
            }

            // The node is removed after its subtree is done, so visited holds only the current
            // path; a node reached by two separate routes is not a cycle.
            visited.remove(node);
            sorted.add(node);
        }
    }

    public ArrayList<T> topologicalSort() {
        // Clear previous.
        sorted.clear();
        visited.clear();

        // Visit each node.
        int count = dependencies.size();

        // Dependencies that are not keys in the map are still appended when they are reached.
        for (int i=0; i<count; i++) visit(dependencies.keyAt(i), sorted, visited);

        return sorted;
    }

    public void addNode(T node) {
        // The existing dependency list is kept if the node is already present.
        if (!dependencies.containsKey(node))
            dependencies.put(node, null);
    }

    public List getDependencies(T node) { return dependencies.get(node); }
}
