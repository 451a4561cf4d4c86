/*
 * Walks a tree of Visitable nodes without recursion, using a stack of frames that each hold a node
 * and the deque of children not yet entered. Subclasses choose post-order, pre-order or a
 * start/end walk and override visit, or startVisit and endVisit, as hooks. During a walk, getDepth
 * reads the shared stack.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.Visitable;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  abstract class DepthFirstVisitor {

    private static Logger logger = LoggerFactory.getLogger(DepthFirstVisitor.class);

    /**
     * Each traversal call replaces this stack, so getDepth reports on the walk in progress.
     */
    private Stack<VisitorState> stack;

    private class VisitorState {

        private Visitable visitable;
        private Deque<Visitable> remaining;
        private boolean drawFromFront;

        public VisitorState(Visitable visitable, Deque<Visitable> remaining, boolean drawFromFront) {
            this.visitable = visitable;
            this.remaining = remaining;
            this.drawFromFront = drawFromFront;
        }

        public VisitorState(Visitable visitable, Deque<Visitable> remaining) {
            this.visitable = visitable;
            this.remaining = remaining;
            this.drawFromFront = true;
        }

        /**
         * A null children deque counts as empty, so that frame finishes at once.
         */
        public boolean hasNext() {
            if (remaining != null) {
                return !remaining.isEmpty();
            }
            return false;
        }

        public Visitable next() {
            if (drawFromFront) {
                return remaining.pollFirst();
            } else {
                return remaining.pollLast();
            }
        }

        public Visitable getVisitable() {
            return visitable;
        }

    }

    /**
     * Children are taken front first, and a node is visited only after its frame runs out. For
     * root r with children [a, b] the order is a, b, r. During visit the node's own frame is still
     * on the stack, so getDepth is 1 at the root.
     */
    protected void traversePostOrder(Visitable t) {
        stack = new Stack<VisitorState>();
        stack.push(new VisitorState(t, t.children()));
        while (!stack.empty()) {
            VisitorState frame = stack.peek();
            if (frame.hasNext()) {
                Visitable next = frame.next();
                // Null entries in a children deque are skipped rather than entered.
                if (next != null) {
                    stack.push(new VisitorState(next, next.children()));
                }
            } else {
                visit(frame.getVisitable());
                stack.pop();
            }
        }
    }

    /**
     * Frames draw from the back, so root r with children [a, b] is visited r, b, a. Each child is
     * visited before its frame is pushed, so getDepth then counts only its ancestors.
     */
    protected void traversePreOrder(Visitable t) {
        visit(t);
        stack = new Stack<VisitorState>();
        stack.push(new VisitorState(t, t.children(), false));
        while (!stack.empty()) {
            VisitorState frame = stack.peek();
            if (frame.hasNext()) {
                Visitable next = frame.next();
                if (next != null) {
                    visit(next);
                    stack.push(new VisitorState(next, next.children(), false));
                }
            } else {
                stack.pop();
            }
        }
    }

    /**
     * startVisit returns the children to descend into, and endVisit runs once they are all done.
     * With the default empty deque only the root is started and ended. Any Throwable is logged and
     * rethrown wrapped in a RuntimeException.
     */
    protected void traverseInOrder(Visitable t) {
        try {
            stack = new Stack<VisitorState>();
            stack.push(new VisitorState(t, startVisit(t)));
            while (!stack.empty()) {
                VisitorState frame = stack.peek();
                if (frame.hasNext()) {
                    Visitable next = frame.next();
                    if (next != null) {
                        stack.push(new VisitorState(next, startVisit(next)));
                    }
                } else {
                    endVisit(frame.visitable);
                    stack.pop();
                }
            }
        } catch (Throwable e) {
            logger.error("Exception while traversing.", e);
            throw new RuntimeException(e);
        }
    }

    protected Deque<Visitable> startVisit(Visitable t) {
        return new ArrayDeque<Visitable>();
    }

    protected void endVisit(Visitable t) {

    }

    protected void visit(Visitable t) {

    }

    protected int getDepth() {
        return stack.size();
    }

}
