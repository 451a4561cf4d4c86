package com.elverel.maestro.logicalQuery.visitor;

import com.elverel.maestro.logicalQuery.Element;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This visitor implements the depth-first visitor pattern using an explicit stack.
 *
 */
public abstract class DepthFirstVisitor {

    /**
     * Used only to log a failure in traverseInOrder before it is rethrown.
     */
    private static Logger s_logger = LoggerFactory.getLogger(DepthFirstVisitor.class);

    /**
     * Internal class that retains the state (children) of a visited Element
     * so that traversal remains/can be resumed at that point.
     *
     */
    private class VisitorState {

        private Element m_element;
        /**
         * Drained as the traversal proceeds; a null deque counts as having no children.
         */
        private Deque<Element> m_remainingElements;
        /**
         * False only in pre-order, where children are taken from the back.
         */
        private boolean m_drawFromFront;

        /**
         * Constructor
         *
         * @param element  - Element to record state for
         * @param remainingElements - children of the given Element
         * @param drawFromFront - true if the next item in collection should be obtained from the front otherwise false
         */
        public VisitorState(Element element, Deque<Element> remainingElements, boolean drawFromFront) {
            m_element = element;
            m_remainingElements = remainingElements;
            m_drawFromFront = drawFromFront;
        }

        /**
         * Constructor
         *
         * @param element  - Element to record state for
         * @param remainingElements - children of the given Element
         */
        public VisitorState(Element element, Deque<Element> remainingElements) {
            // When not specified always draw from the front
            // This constructor is used for post order and in-order traversal states
            m_element = element;
            m_remainingElements = remainingElements;
            m_drawFromFront = true;
        }

        /**
         * Does this visit state still have child elements yet to be visited?
         *
         * @return
         *    true if this visit state still has child elements yet to be visited, false
         *    if it does not.
         */
        public boolean hasNext() {
            // A null children deque, which startVisit may return, makes the element a leaf.
            if (m_remainingElements != null) {
                return !m_remainingElements.isEmpty();
            } else {
                return false;
            }

        }

        /**
         *
         * @return
         *    the next child Element to be visited.
         */
        public Element next() {
            // Every caller checks hasNext() first, so polling never meets an empty deque here.
            if (m_drawFromFront) {
                return m_remainingElements.pollFirst();
            } else {
                return m_remainingElements.pollLast();
            }
        }

        /**
         *
         * @return
         *    the Element associated with this visitor state.
         */
        public Element getElement() {
            return m_element;
        }
    }


    /**
     * Held per instance, so starting another traversal on the same object from inside a callback
     * replaces this stack, and the outer loop then continues on the new one.
     */
    private Stack<VisitorState> m_stack;


    /**
     *
     * Performs a postorder traversal of the tree.
     *
     * @param v
     *    the given root of the tree to traverse.
     */
    protected void traversePostOrder(Element v) {

        // Post-order uses children() directly and never calls startVisit or endVisit.
        m_stack = new Stack<VisitorState>();
        m_stack.push(new VisitorState(v, v.children()));

        while(!m_stack.empty()) {
            // Peek rather than pop: a state stays on the stack until its children are drained, so
            // the parent resumes after each child and is visited only after all of them.
            VisitorState current = m_stack.peek();
            if(current.hasNext()) {
                // Push the next child onto the stack
                Element next = current.next();
                // Null children are skipped and never visited.
                if (next != null) {
                    m_stack.push(new VisitorState(next, next.children()));
                }
            } else {
                // Visit current node if no more children
                visit(current.getElement());

                // Pop current node since it has no more children
                m_stack.pop();
            }
        }
    }

    /**
     *
     * Performs a pre-order traversal of the tree.
     *
     * @param v
     *    the given root of the tree to traverse.
     */
    protected void traversePreOrder(Element v) {

        // The root is visited before any state is pushed, so it always comes first.
        visit(v);

        m_stack = new Stack<VisitorState>();
        // Children are drawn from the back, so siblings are visited last to first; for children
        // [a, b, c] the order is v, then c's subtree, then b's, then a's.
        m_stack.push(new VisitorState(v, v.children(), false));

        while(!m_stack.empty()) {

            VisitorState current = m_stack.peek();
            if (current.hasNext()) {
                // Visit the next child
                Element next = current.next();
                if (next != null) {
                    visit(next);
                    m_stack.push(new VisitorState(next, next.children(), false));
                }
            } else {
                // Pop this element if no more children
                m_stack.pop();
            }
        }
    }

    /**
     *
     * Performs an in-order traversal of the tree.
     *
     * @param v
     *    the given root of the tree to traverse.
     */
    protected void traverseInOrder(Element v) {
        try {
            m_stack = new Stack<VisitorState>();
            // Only this traversal uses startVisit and endVisit. The deque startVisit returns
            // decides which children are entered, and it is drained here.
            m_stack.push(new VisitorState(v, startVisit(v)));

            while (!m_stack.empty()) {
                VisitorState current = m_stack.peek();
                if (current.hasNext()) {
                    // Visit the next child
                    Element next = current.next();
                    if (next != null) {
                        m_stack.push(new VisitorState(next, startVisit(next)));
                    }
                } else {
                    // Pop this element if no more children
                    endVisit(current.m_element);
                    // endVisit runs after every child of the element has finished, just before its
                    // state is popped.
                    m_stack.pop();
                }
            }
        } catch(Throwable e) {
            // Log the error and rethrow it wrapped in a RuntimeException
            s_logger.error("Exception while traversing.", e);
            // Any Throwable, including Errors and RuntimeExceptions from callbacks, reaches the
            // caller wrapped once more, with the original as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Called when a visit is going to begin on an Element.
     *
     * By default this method returns an empty Deque, but can be overridden to provide the
     * collection of children of an element to visit.
     *
     * @param v
     *   the Element that is next to be visited.
     * @return
     *   the children of an Element as a Deque.
     */
    protected Deque<Element> startVisit(Element v) {
        // With this default every element is a leaf, so only the root's startVisit and endVisit
        // run.
        return new ArrayDeque<>();
    }


    /**
     * This method should be overridden by subclasses to perform some operation
     * on Elements as they are visited in the tree.  The
     * default behavior is won't do anything.
     *
     * @param v
     */
    protected void visit(Element v) {}

    /**
     * This method should be overridden by subclasses that are interested in receiving
     * notification that an Element has been completely visited.
     *
     * The default behavior won't do anything unless the method is overridden.
     *
     * @param v
     */
    protected void endVisit(Element v) {}

}
