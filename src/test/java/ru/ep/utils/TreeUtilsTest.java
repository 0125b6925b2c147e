/*
 * Drives TreeUtils.copyTree with a simple Node tree and callbacks that log their calls, to check
 * how a source tree is merged into a destination tree. Nodes match by name. The create callback
 * appends a new child and returns null for names starting with skip, so that branch is not copied.
 * The move callback puts a child at a given index, and the remaining callbacks log existing and
 * absent destination nodes and can remove the absent ones.
 */
package ru.ep.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TreeUtilsTest {

    static class Node {
        final String name;
        final List<Node> children = new ArrayList<>();

        Node(String name, Node... children) {
            this.name = name;
            this.children.addAll(List.of(children));
        }

        @Override
        public String toString() {
            // Prints children in brackets, for example r[A[A1], B], so one string compares a whole
            // tree.
            return children.isEmpty() ? name : name + children;
        }
    }

    /**
     * Order of callback calls, appended to by the callbacks and cleared between runs.
     */
    private final List<String> events = new ArrayList<>();

    private void copyTree(Node src, Node dest, boolean removeAbsent) {
        TreeUtils.copyTree(src, node -> node.children, dest, node -> node.children,
                (srcNode, destNode) -> srcNode.name.equals(destNode.name),
                (srcParent, destParent, srcChild) -> {
                    // Returning null means nothing was made; the test expects skip and its child
                    // S1 to be left out entirely.
                    if (srcChild.name.startsWith("skip")) {
                        return null;
                    }
                    Node node = new Node(srcChild.name);
                    destParent.children.add(node);
                    return node;
                },
                (parent, child, index) -> {
                    events.add("move " + child + " " + index);
                    // Removing before inserting at index places the child at the source position
                    // even when it is already in the list.
                    parent.children.remove(child);
                    parent.children.add(index, child);
                },
                (destParent, srcNode, destNode) -> events.add("exist " + destNode.name),
                (destParent, destNode) -> {
                    events.add("absent " + destNode.name);
                    if (removeAbsent) {
                        destParent.children.remove(destNode);
                    }
                });
    }

    @Test
    void copyTreeBuildsMissingNodes() {
        Node dest = new Node("r", new Node("B"));
        // A and A1 are created and then moved into place; B already exists and moves to index 1
        // after A.
        copyTree(new Node("r", new Node("A", new Node("A1")), new Node("skip", new Node("S1")), new Node("B")), dest, false);
        assertEquals("r[A[A1], B]", dest.toString());
        assertEquals(List.of("move A 0", "move A1 0", "exist B", "move B 1"), events);
    }

    @Test
    void copyTreeReportsAbsentNodesOnce() {
        for (boolean removeAbsent : new boolean[] {false, true}) {
            events.clear();
            Node dest = new Node("r", new Node("D"), new Node("B"));
            // D is in the destination but not in the source, so it is reported absent once; C is
            // created.
            copyTree(new Node("r", new Node("B", new Node("B1")), new Node("C")), dest, removeAbsent);
            // Without removal D stays and ends up last, because the moves put B and C at 0 and 1.
            assertEquals(removeAbsent ? "r[B[B1], C]" : "r[B[B1], C, D]", dest.toString());
            // Move events are filtered out, so only the exist and absent calls and their order are
            // compared.
            assertEquals(List.of("exist B", "absent D"), events.stream().filter(e -> !e.startsWith("move")).toList());
        }
    }
}
