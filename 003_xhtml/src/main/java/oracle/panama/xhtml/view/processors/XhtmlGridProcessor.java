/*
 * Lays out the children of elements styled "display: grid" as rows of cells and puts a generated
 * extra:grid / extra:row / extra:cell tree in place of each such element. processGridProperty
 * walks the tree and hands each grid to processGrid. processGrid sizes the grid from its
 * "_orcl-grid-cells" property and places each grid-cell (and, on devices without tables, each form
 * control) with add; other content joins the cell filled last. All layout state (column count,
 * cursor, last occupied cell, row matrix, repeat-label mode) lives in a per-thread StateInfo, so
 * init(device) must run on the thread before any grid is processed, and each grid resets that
 * state. flattenNestedGrid separately turns grids that contain grids into sibling grids.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.css.ValueConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.XFormsConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class for moving all form controls in grid
 * container to grid-cell and handling auto placement algorithm.
 */
public class XhtmlGridProcessor extends AbstractRenderer {
    /**
     * Private, so the only instance is the static one returned by getInstance; per-call state
     * lives per thread rather than in fields of this object.
     */
    private XhtmlGridProcessor() {
    }

    /**
     * Returns the singleton created in the static initializer; it can be shared across threads
     * because every mutable layout value is fetched from the ThreadLocal, not from this object.
     */
    public static XhtmlGridProcessor getInstance() {
        return instance;
    }

    /**
     * Dummy cell for rest of the cell span.
     */
    public static final Cell SPANCELL = new Cell((Node) null, 1, null);

    /**
     * Empty cell.
     */
    public static final Cell EMPTY = new Cell((Node) null, 0, null);

    /**
     * Each thread gets its own StateInfo on its first get(), so the singleton can lay out grids on
     * several threads at once without sharing rows or cursors.
     */
    private static ThreadLocal threadLocalStateInfo =
        new ThreadLocal() {
            protected synchronized Object initialValue() {
                return new StateInfo();
            }
        };

    private static XhtmlGridProcessor instance;

    static {
        instance = new XhtmlGridProcessor();
    }

    /**
     * Mutable layout state of the grid being processed. rows holds one Cell[] of length numCols
     * per grid row. curRow/curCol is where the search for the next new cell starts.
     * prevCellRow/prevCellCol point at the cell of the last placed element, which receives
     * following content that does not start a cell.
     */
    public static class StateInfo {
        /**
         * Value of "_orcl-repeat-labels" from the repeat element being gridded. "none" suppresses
         * labels, "once" keeps them only in the block whose index is "1", and anything else
         * (including the reset value "") keeps them.
         */
        String repeat_label;
        /**
         * Index attribute of the repeat block currently being laid out; it is compared with "1"
         * when repeat_label is "once".
         */
        String repeat_index;
        int prevCellRow;
        int prevCellCol;
        int curRow;
        int curCol;
        int numCols;
        Vector rows = new Vector();
        /**
         * Set from the device's "tables" media feature. It decides which elements count as grids,
         * whether controls get a cell of their own, whether labels get separate cells and whether
         * empty cells are emitted.
         */
        boolean tablesCapable;



        /**
         * reset runs first so a reused thread does not carry the previous grid's rows into the new
         * one; any nonzero "tables" value counts as table support.
         */
        public void init(XDevice device) {
            reset();
            tablesCapable = device.getMediaFeatureInteger("tables") != 0;
        }

        /**
         * Clears every field except tablesCapable, which only init sets.
         */
        public void reset() {
            repeat_label = "";
            repeat_index = "";

            prevCellRow = 0;
            prevCellCol = 0;
            curRow = 0;
            curCol = 0;
            numCols = 0;
            rows.clear();
        }
    }

    /**
     * Must be called on the processing thread before processGridProperty, since isGrid and the
     * layout methods read tablesCapable from this thread's state.
     */
    public void init(XDevice device) {
        ((StateInfo) threadLocalStateInfo.get()).init(device);
    }

    /**
     * This method goes recursively from the given node and process nested grid element.
     *
     * @param e oracle.xml.model node
     */
    public void processGridProperty(Element e) throws Exception {
        // The next sibling is saved before the current child is handled because processGrid
        // replaces a grid child with generated nodes, or removes it; without this the walk would
        // follow a detached node. Grids are not descended into here, since processGrid handles
        // their content, and children with display "none" are skipped together with their whole
        // subtree.
        try {
            Node n = e.getFirstChild();

            while (n != null) {
                Node next = n.getNextSibling();
                if (n instanceof Element) {
                    String display = getCssProperty(n, "display");
                    if ("none" != display) {
                        if (isGrid((Element) n)) {
                            processGrid((Element) n);
                        }
                        else {
                            processGridProperty((Element) n);
                        }
                    }
                }

                n = next;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    boolean isGrid(Element e) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        String display = getCssProperty(e, "display");
        // Without table support, a select or select1 styled as a grid is not treated as a grid and
        // keeps its own rendering; on table-capable devices any "grid" element qualifies.
        if ("grid".equals(display)) {
            if (info.tablesCapable)
                return true;

            String lname = e.getLocalName();
            if (lname != XFormsConstants.SELECT && lname != XFormsConstants.SELECT1)
                return true;
        }

        return false;
    }

    /**
     * This method search for nested grid element within another grid element and
     * recursively flatten it within oracle.xml.model node tree.
     *
     * @param e oracle.xml.model node
     */
    public void flattenNestedGrid(Element e) throws Exception {
        // Each grid child of e is replaced in place. flatten inserts copies of it before it, split
        // at every nested grid, and then the original is removed along with the emptied nested
        // grids it still holds. next is read before the removal so iteration continues with the
        // following sibling. Non-grid children are searched recursively.
        try {
            Node n = e.getFirstChild();
            while (n != null) {
                if (n instanceof Element) {
                    Node next = n.getNextSibling();
                    if (isGrid((Element) n)) {
                        flatten(e, n, n);
                        e.removeChild(n);
                    }
                    else {
                        flattenNestedGrid((Element) n);
                    }
                    n = next;
                }
                else
                    n = n.getNextSibling();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Splits the children of the given grid at each nested grid and inserts the
     * resulting pieces before the node to be replaced, recursing into nested grids.
     */
    private void flatten(Element parentElement, Node nodetobereplaced, Node
                         n) {
        // Worked example: grid G holding a, b, nested grid H (holding x) and c becomes three
        // siblings in place of G: a shallow copy of G with a and b, a copy of H with x, and a copy
        // of G with c. All copies go before nodetobereplaced, so document order is kept.
        Node childNode = n.getFirstChild();
        Node start_node = childNode;
        Node end_node = childNode;


        while (childNode != null) {
            Node next = childNode.getNextSibling();
            if ((childNode instanceof Element) && isGrid((Element) childNode)) {

                // The run from start_node up to, but not including, this nested grid is moved out
                // of n into a clone before the nested grid is itself split.
                end_node = childNode;
                createAndReplace(parentElement, nodetobereplaced, n, start_node, end_node);
                flatten(parentElement, nodetobereplaced, childNode);
                // The next run starts after the nested grid; the nested grid node stays in n,
                // emptied, and disappears when the caller removes the outermost grid.
                start_node = next;
            }
            childNode = next;
            end_node = next;
        }

        // Flushes the remaining tail; when the last child was a nested grid, start_node is null
        // and nothing is inserted.
        createAndReplace(parentElement, nodetobereplaced, n, start_node, null);

    }

    /**
     * Moves the siblings from start up to end (end excluded; a null end means through the last
     * child) out of n into a childless clone of n, then inserts the clone before nodetobereplaced.
     * A null start means there is nothing to move, and no clone is made.
     */
    private void createAndReplace(Element e, Node nodetobereplaced, Node n, Node
                                  start, Node end) {
        if (start != null) {
            //shallow copy keeps the element with its attributes, without children.
            Node cloneNode = n.cloneNode(false);
            while (start != null && (end == null || !start.equals(end))) {
                Node next = start.getNextSibling();
                // removeChild detaches the node from n, so the clone receives the original node
                // rather than a copy; next was read first because the detached node no longer
                // links to its old siblings.
                cloneNode.appendChild(n.removeChild(start));
                start = next;
            }

            e.insertBefore(cloneNode, nodetobereplaced);
        }
    }

    /**
     * Decides whether a label may be shown in the current repeat block. When this returns false,
     * callers put an empty cell where the label would go, or leave the label out of the shared
     * cell.
     */
    private boolean checkRepeatLabelValue() {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        if ("none".equals(info.repeat_label)) {
            return false;
        } else if ("once".equals(info.repeat_label)) {
            return "1".equals(info.repeat_index);
        } else {
            return true;
        }
    }

    private boolean isRepeatElement(Node n) {
        return (n.getNodeType() == Node.ELEMENT_NODE) &&
            XFormsConstants.REPEAT.equals(n.getLocalName());
    }

    /**
     * Only takes effect when the grid element is itself an XForms repeat; for other grids,
     * repeat_label keeps its current value.
     */
    private void setRepeatLabelValue(Node n) {
        if (isRepeatElement(n)) {
            StateInfo info =
                (StateInfo) threadLocalStateInfo.get();

            info.repeat_label = getCssProperty(n, "_orcl-repeat-labels");
        }
    }



    /**
     * Labels are split off and arranged only on table-capable devices, and never for trigger or
     * submit, whose labels stay inside the control.
     */
    private boolean isElementGridCapable(Element e) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        if (!info.tablesCapable)
            return false;

        String name = e.getLocalName();
        return (name != XFormsConstants.TRIGGER) && (name != XFormsConstants.SUBMIT);
    }

    /**
     * Whether the element needs its own cell on devices without table support.
     */
    private boolean addInNewCell(Element n) {
        // On a device without tables, an input, for example, always starts a new cell even without
        // "display: grid-cell"; on a table-capable device this returns false for every element.
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        String lname = n.getLocalName();
        return !info.tablesCapable &&
            (lname.equals(XFormsConstants.INPUT) || lname.equals(XFormsConstants.SECRET) ||
             lname.equals(XFormsConstants.RANGE) || lname.equals(XFormsConstants.TEXTAREA) ||
             lname.equals(XFormsConstants.TRIGGER) || lname.equals(XFormsConstants.SUBMIT) ||
             lname.equals(XFormsConstants.SELECT) || lname.equals(XFormsConstants.SELECT1));
    }

    /**
     * Detects a repeat block and, as a side effect, stores its interned index attribute in the
     * state so checkRepeatLabelValue can compare it with "1".
     */
    private boolean repeatBlock(Node n) {
        if (n.getNodeType() == Node.ELEMENT_NODE) {
            String lname = n.getLocalName();
            if (ViewConstants.REPEAT_BLOCK.equals(lname)) {
                String r_index =
                    ((Element) n).getAttributeNS(ViewConstants.EXTRA_NS_URI, "index");
                if (r_index != null) {
                    StateInfo info =
                        (StateInfo) threadLocalStateInfo.get();

                    info.repeat_index = r_index.intern();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * A row counts as empty when it holds only the EMPTY and SPANCELL sentinels, compared by
     * identity; convertGridToElement skips such rows.
     */
    private boolean emptyRow(int i) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        Cell[] cells = getRow(i);
        for (int j = 0; j < info.numCols; j++) {
            if (cells[j] != EMPTY && cells[j] != SPANCELL) {
                return false;
            }
        }

        return true;
    }

    private void processGrid(Element e) throws Exception {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        // createGrid must run first: it resets the cursor and rows and sets numCols, which every
        // later placement and getRow call depends on.
        createGrid(e);

        try {
            setRepeatLabelValue(e);
            // With tables, the whole grid becomes one generated grid; without tables,
            // noTablesRepeat converts and resets after each repeat block, so each block becomes
            // its own grid.
            if (info.tablesCapable) {
                tablesCapableRepeat(e);
                insertGrid(e);
            } else {
                noTablesRepeat(e);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Replaces e with its generated grid. If every cell is empty, convertGridToElement returns
     * null and e is removed with nothing put in its place.
     */
    private void insertGrid(Element e) throws Exception {
        Node parentNode = e.getParentNode();
        Node gridNode = convertGridToElement(e);
        if (gridNode != null)
            parentNode.insertBefore(gridNode, e);

        parentNode.removeChild(e);
    }

    /**
     * Initiates the grid state info
     */
    private void createGrid(Element e) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        info.curRow = 0;
        info.curCol = 0;
        info.prevCellRow = 0;
        info.prevCellCol = 0;
        info.numCols = 0;
        info.rows.clear();

        // A missing or non-numeric "_orcl-grid-cells" leaves numCols at 0, and a 0 then falls back
        // to 2 columns.
        try {
            info.numCols =
                    Integer.parseInt(getCssProperty(e, "_orcl-grid-cells"));
        } catch (Exception ignore) {
        }

        if (info.numCols == 0)
            info.numCols = 2;
    }


    private void tablesCapableRepeat(Element e) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        // Children of e that are repeat blocks are laid out one block at a time. At the first
        // child that is not a repeat block, repeatBlock becomes null, the inner loop lays out that
        // child and every following sibling as plain grid content, and the outer loop then ends.
        Node repeatBlock = e.getFirstChild();
        while (repeatBlock != null) {
            Node n = repeatBlock;
            if (repeatBlock(n)) {
                n = n.getFirstChild();
            } else
                repeatBlock = null;

            while (n != null) {
                switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    String displayProp = getCssProperty(n, "display");
                    // A child starts a new cell when its display is "grid-cell" or, without
                    // tables, when it is a form control. Other visible elements and non-blank text
                    // join the cell of the last placed element, so they render next to it.
                    if ("grid-cell".equals(displayProp) ||
                        addInNewCell((Element) n)) {
                        add(n, info.curRow, info.curCol, getSpan(n));
                    } else {
                        if (displayProp != "none")
                            addInPreviousOccupiedCell(n);
                    }
                    break;

                case Node.TEXT_NODE:
                    String value = n.getNodeValue();
                    if ((value != null) && (!value.trim().equals("")))
                        addInPreviousOccupiedCell(n);
                    break;
                }

                n = n.getNextSibling();
            }

            if (repeatBlock != null) {
                // Every repeat block starts on a fresh row: rows.size() is the first row index not
                // yet created, so the next block never shares a row with the previous one.
                info.curRow = info.rows.size();
                info.curCol = 0;

                repeatBlock = repeatBlock.getNextSibling();
            }
        }
    }


    /**
     * Works like tablesCapableRepeat, except after each repeat block. The cells gathered so far
     * become a separate generated grid inserted before the block, the block is removed, and the
     * layout state is reset so the next block starts an empty grid.
     */
    private void noTablesRepeat(Element e) throws Exception {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        Node repeatBlock = e.getFirstChild();
        while (repeatBlock != null) {
            Node n = repeatBlock;
            if (repeatBlock(n)) {
                n = n.getFirstChild();
            } else {
                repeatBlock = null;
            }

            while (n != null) {
                switch (n.getNodeType()) {
                case Node.ELEMENT_NODE:
                    String displayProp = getCssProperty(n, "display");
                    if ("grid-cell".equals(displayProp) ||
                        addInNewCell((Element) n)) {
                        add(n, info.curRow, info.curCol, getSpan(n));
                    } else {
                        if (displayProp != "none")
                            addInPreviousOccupiedCell(n);
                    }
                    break;
                case Node.TEXT_NODE:
                    String value = n.getNodeValue();
                    if ((value != null) && (!value.trim().equals("")))
                        addInPreviousOccupiedCell(n);
                    break;
                }
                n = n.getNextSibling();
            }

            if (repeatBlock != null) {
                // convertGridToElement moves the laid-out nodes out of the block into the new
                // cells, so the block removed below no longer holds them.
                Node gridNode = convertGridToElement(e);
                Node removeBlock = repeatBlock;
                Node parentNode = repeatBlock.getParentNode();
                if (gridNode != null) {
                    // Every generated grid copies e's attributes, so the id is dropped from every
                    // grid except the one for the block whose index is "1", keeping the id from
                    // appearing more than once.
                    removeId((Element) gridNode, (Element) repeatBlock);
                    parentNode.insertBefore(gridNode, repeatBlock);
                    // The next sibling is read here because the block is removed below and then
                    // has no siblings.
                    repeatBlock = repeatBlock.getNextSibling();
                } else {
                    repeatBlock = repeatBlock.getNextSibling();
                }
                parentNode.removeChild(removeBlock);
                createGrid(e);
            } else {
                // Non-repeat content was laid out into one grid, which replaces e. When e has no
                // children, or its last child is a repeat block, the loop ends without reaching
                // this call and e stays in the tree without its blocks.
                insertGrid(e);
            }
        }
    }

    /**
     * The id attribute is removed only when the block index is not "1" and the id is non-empty; an
     * empty id value is treated as absent.
     */
    private void removeId(Element gnode, Element block) {
        String index = block.getAttributeNS(ViewConstants.EXTRA_NS_URI, "index");
        if (!"1".equals(index))
            try {
                if (!"".equals(gnode.getAttributeNS(null, "id")))
                    gnode.removeAttributeNS(null, "id");
            } catch (Exception ignore) {
            }
    }

    private Node convertGridToElement(Element e) throws Exception {

        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        // copyAttributes carries e's attributes, including styling and id, over to the generated
        // extra:grid.
        Node gridNode =
                e.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI,
                                                     "extra:grid");

        copyAttributes((Element) gridNode, e);

        // calculate empty grid
        boolean emptygrid = true;
        // Insert the rows to grid
        for (int i = 0; i < info.rows.size(); i++) {
            boolean emptyrow = true;
            // Rows holding only EMPTY or SPANCELL are dropped, so rows left unfilled during
            // placement never produce output.
            if (emptyRow(i))
                continue;
            Node rowNode =
                    e.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI,
                                                         "extra:row");
            Cell[] cells = getRow(i);

            // Insert cells to the row
            for (int j = 0; j < info.numCols; j++) {
                Cell cell = cells[j];

                Node cellNode = null;

                // Empty cell
                if (cell == EMPTY) {
                    // On table capable devices, insert an empty cell to the row
                    if (info.tablesCapable) {
                        cellNode =
                                e.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI,
                                                                     "extra:cell");
                        rowNode.appendChild(cellNode);
                        emptyrow = false;
                    }

                } else if (cell != SPANCELL) {
                    // SPANCELL entries produce no element, because the preceding cell's
                    // extra:cellspan covers their columns. For example, a span of 2 in column 0
                    // yields one extra:cell with extra:cellspan="2" and nothing for column 1.
                    emptygrid = false;
                    emptyrow = false;
                    cellNode =
                            e.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI,
                                                                 "extra:cell");

                    // Cell span
                    if (cell.span > 1) {
                        ((Element) cellNode).setAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                            "extra:cellspan",
                                                            "" +
                                                            cell.span);
                    }

                    // nodeVector holds the element plus any label, label div or trailing content,
                    // in display order; appendChild moves each node from its original place into
                    // the cell. Null entries, which the label paths can add, are skipped.
                    Vector nodeVector = cell.nodeVector;

                    for (int k = 0; k < nodeVector.size(); k++) {
                        Node cellChildNode = (Node) nodeVector.get(k);
                        if (nodeVector.get(k) != null) {
                            cellNode.appendChild(cellChildNode);
                        }
                    }
                    rowNode.appendChild(cellNode);
                }
            }

            // Insert the row to the grid
            if (!emptyrow)
                gridNode.appendChild(rowNode);

        }

        // If grid or its rows are all empty, do not convert the grid
        return (emptygrid) ? null : gridNode;
    }

    /**
     * Calculates span with of grid element
     * @param node dom tree node
     * @return grid element span width
     */
    public int getSpan(Node node) {

        // With numCols 3: "all" gives 3, "2.7" gives 2 by truncation, "5" is clamped to 3, and an
        // empty or unparsable value leaves 1. Text and other non-element nodes always span one
        // column.
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        int ispan = 1;
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            String span = getCssProperty(node, "_orcl-grid-cellspan");

            try {
                if (span != "") {
                    if ("all".equals(span))
                        ispan = info.numCols;
                    else
                        ispan = (int) Double.parseDouble(span);

                    if (ispan > info.numCols)
                        ispan = info.numCols;
                }
            } catch (Exception e) {
            }
        }

        return ispan;
    }

    /**
     * Adds an element to the grid at the first usable grid position and with into consideration cell span property
     *
     * @param node Node
     * @param row int
     * @param col int
     * @param span int
     */
    private void add(Node node,
                     int row,
                     int col,
                     int span) {

        // Places node at the first free position at or after (row, col). A separate label cell is
        // used only when the control is "grid-cell", its first label child has the grid-cell-label
        // display value, and the device is table-capable; the label goes on the side given by
        // "_orcl-label-side". Any other visible or absent label goes to addElementWithInlineLabel.
        // elementWidth is the column count needed on the first row, and downElementWidth the count
        // needed on the row below when elementHeight is 2.
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        Element cap = null;
        String captionside = "left";
        int capspan = 1;
        int elementWidth = span;
        int downElementWidth = span;
        int elementHeight = 1;
        NodeList cl = node.getChildNodes();
        int cllength = 0;
        Element e = node.getNodeType() == Node.ELEMENT_NODE ? (Element) node : null;
        // cllength stays 0 for text nodes and for elements that are not grid capable, so they skip
        // label handling and are placed alone with their own span.
        if (e != null && isElementGridCapable(e))
            cllength = cl.getLength();

        if (cllength > 0) {

            for (int i = 0; i < cllength; i++) {
                Node cNode = cl.item(i);
                if (cNode instanceof Element) {
                    if (XFormsConstants.LABEL.equals(cNode.getLocalName())) {
                        cap = (Element) cNode;
                        break;
                    }
                }
            }

            String css_display = getCssProperty(e, "display");
            String cap_css_display = "";

            if (cap != null)
                cap_css_display = getCssProperty(cap, "display");


            // A label with display "none" is dropped here, and the element is placed alone.
            if (!"none".equals(cap_css_display)) {
                if (ValueConstants.CSS_GRID_CELL_LABEL_VALUE != cap_css_display ||
                    "grid-cell" != css_display) {
                    addElementWithInlineLabel((Element) node, row, col, span,
                                              cap);
                    return;
                } else {

                    if (cap != null) {
                        captionside = getCssProperty(cap, "_orcl-label-side");

                        if ("".equals(captionside))
                            captionside = "left";

                        capspan = getSpan(cap);
                        if ("right".equals(captionside) ||
                            "left".equals(captionside)) {
                            // With numCols 3, a span-2 control with a span-1 left label needs 3
                            // columns and fits on one row. A span-3 control would need 4, so its
                            // label moves to the top with elementHeight 2, taking 1 column on the
                            // first row and 3 on the row below.
                            if ((elementWidth + capspan) > info.numCols) {
                                //Overflow!   No columns left, move to next line.
                                captionside = "top";
                                elementHeight = 2;
                                elementWidth = capspan;
                                downElementWidth = span;
                            } else {
                                elementWidth += capspan;
                            }
                        } else if ("top".equals(captionside)) {
                            elementHeight = 2;
                            elementWidth = capspan;
                            downElementWidth = span;
                        } else if ("bottom".equals(captionside)) {
                            // For a bottom label, the control's span stays the first-row width,
                            // and the label's span is checked on the row below.
                            elementHeight = 2;
                            downElementWidth = capspan;
                        }
                    }
                }

            } else {
                cap = null;
            }
        }

        // Get the first position to fit this node
        if (col >= info.numCols) {
            col = 0;
            row++;
        }

        Cell[] cells = getRow(row);

        // Scans left to right, row by row, for elementWidth free columns; for two-row layouts it
        // also needs downElementWidth free columns below, starting at the same column. getRow
        // creates rows on demand, so moving down always has a row to check. The search is limited
        // to 50 steps, after which the last examined position is used.
        int tries = 50;
        while (tries-- > 0) {
            if (col + elementWidth > info.numCols) {
                row++;
                cells = getRow(row);
                col = 0;
                continue;
            } // Won't fit at the end of current row.

            boolean found = true;
            for (int i1 = 0; i1 < elementWidth; i1++) {
                if (cells[col + i1] != EMPTY) {
                    // This cell is occupied.
                    found = false;
                    break;
                } else if (i1 == 0 && elementHeight == 2) {
                    // Could have a vertical span - check the next row.
                    Cell[] sr = getRow(row + 1);
                    if (col + downElementWidth <= info.numCols) {
                        for (int k = 0; k < downElementWidth; k++)
                            if (sr[col + k] != EMPTY) {
                                found = false;
                                break;
                            }
                    } else
                        found = false;
                }
            }
            if (found)
                break;
            else
                col++;
        }

        // prevCell tracks the control's own cell, not the label's: it moves to col + capspan for a
        // left label and to row + 1 for a top label, so later non-cell content joins the control.
        info.prevCellCol = col;
        info.prevCellRow = row;

        if (cap == null) {
            addCell(cells, col, node, span);
        } else if ("left".equals(captionside)) {
            if (checkRepeatLabelValue())
                addCell(cells, col, cap, capspan);
            else
                addCell(cells, col, null, capspan);

            addCell(cells, col + capspan, node, span);
            info.prevCellCol = col + capspan;
            // The label now sits in its own cell's node list, so it is detached from the control
            // and is not rendered a second time; when the label is suppressed, it is dropped
            // entirely.
            if (e != null)
                removeLabel(e);

        } else if ("right".equals(captionside)) {
            addCell(cells, col, node, span);
            if (checkRepeatLabelValue())
                addCell(cells, col + span, cap, capspan);
            else
                addCell(cells, col + span, null, capspan);

            if (e != null)
                removeLabel(e);

        } else if ("top".equals(captionside)) {
            if (checkRepeatLabelValue())
                addCell(cells, col, cap, capspan);
            else
                addCell(cells, col, null, capspan);

            // The control goes in the same column one row down; getRow(row + 1) creates that row
            // if the search did not already.
            addCell(getRow(row + 1), col, node, span);
            info.prevCellRow = row + 1;
            if (e != null)
                removeLabel(e);

        } else if ("bottom".equals(captionside)) {

            addCell(cells, col, node, span);
            if (checkRepeatLabelValue())
                addCell(getRow(row + 1), col, cap, capspan);
            else
                addCell(getRow(row + 1), col, null, capspan);

            if (e != null)
                removeLabel(e);

        } else {
            addCell(cells, col, node, span);

        }
        // The cursor advances by the first-row width only, so the next element can sit to the
        // right of a top label on the same row.
        col += (elementWidth);
        info.curRow = row;
        info.curCol = col;
    }

    /**
     * Keeps the label in the same cell as the control: before it for "left", after it for "right",
     * and wrapped in an xhtml:div above or below it for "top" and "bottom". Only span columns on a
     * single row are searched for, and a label with display "none" is treated as absent.
     */
    private void addElementWithInlineLabel(Element node,
                                           int row,
                                           int col,
                                           int span,
                                           Element cap) {

        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        String captionside = "left";
        int elementWidth = span;

        String display = "";
        if (cap != null)
            display = getCssProperty(cap, "display");


        if ("none".equals(display)) {
            cap = null;
        } else {
            if (cap != null) {


                captionside = getCssProperty(cap, "_orcl-label-side");

                if ("".equals(captionside))
                    captionside = "left";

                if ("right".equals(captionside) ||
                    "left".equals(captionside)) {
                    if (elementWidth > info.numCols)
                        captionside = "top";
                }
            }
        }

        // Get the first position to fit this node
        if (col >= info.numCols) {
            col = 0;
            row++;
        }

        Cell[] cells = getRow(row);

        int tries = 50;
        while (tries-- > 0) {
            if (col + elementWidth > info.numCols) {
                row++;
                cells = getRow(row);
                col = 0;
                continue;
            } // Won't fit at the end of current row.

            boolean found = true;
            for (int i1 = 0; i1 < elementWidth; i1++) {
                if (cells[col + i1] != EMPTY) {
                    // This cell is occupied.
                    found = false;
                    break;
                }
            }
            if (found)
                break;
            else
                col++;
        }

        info.prevCellCol = col;
        info.prevCellRow = row;

        if (cap == null) {
            addCell(cells, col, node, span);
        }

        if ("left".equals(captionside)) {
            addCell(cells, col, node, span);
            if (checkRepeatLabelValue()) {
                Vector nodeVector = cells[col].nodeVector;
                nodeVector.insertElementAt(cap, 0);
            }

            removeLabel(node);
        } else if ("right".equals(captionside)) {
            addCell(cells, col, node, span);
            if (checkRepeatLabelValue()) {
                Vector nodeVector = cells[col].nodeVector;
                nodeVector.add(cap);
            }

            removeLabel(node);
        } else if ("top".equals(captionside)) {
            addCell(cells, col, node, span);
            if (checkRepeatLabelValue()) {
                Vector nodeVector = cells[col].nodeVector;
                // The div makes the label a block of its own inside the cell, so it stacks above
                // or below the control instead of running inline with it.
                Node div =
                    node.getOwnerDocument().createElementNS(ViewConstants.XHTML_NS_URI,
                                                            "xhtml:div");
                div.appendChild(cap);

                nodeVector.insertElementAt(div, 0);
            }

            removeLabel(node);
        } else if ("bottom".equals(captionside)) {
            addCell(cells, col, node, span);
            if (checkRepeatLabelValue()) {
                Vector nodeVector = cells[col].nodeVector;
                Node div =
                    node.getOwnerDocument().createElementNS(ViewConstants.XHTML_NS_URI,
                                                            "xhtml:div");
                div.appendChild(cap);

                nodeVector.add(div);
            }

            removeLabel(node);
        } else {
            addCell(cells, col, node, span);

        }

        col += (elementWidth);
        info.curRow = row;
        info.curCol = col;
    }

    /**
     * Writes a new Cell for node at col and marks the following span - 1 columns, capped at
     * numCols, as SPANCELL. With numCols 4, col 2 and span 3 give max 4, so only column 3 becomes
     * SPANCELL. A null node writes EMPTY at col instead.
     */
    private void addCell(Cell[] cells, int col, Node node, int span) {

        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        // Add node
        if (node != null) {
            cells[col] = new Cell(node, span, new Vector());
        } else {
            cells[col] = EMPTY;
        }

        // Add spanned cells.
        int max = (col + span > info.numCols) ? info.numCols : col + span;
        for (int i = col + 1; i < max; i++) {
            cells[i] = SPANCELL;
        }
    }

    /**
     * Appends content to the cell of the last placed element. If that position holds no element
     * yet (EMPTY or SPANCELL, as at the start of a grid where it is 0,0), the node instead gets a
     * new cell at the cursor through add.
     */
    private void addInPreviousOccupiedCell(Node n) {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        Cell[] cells = getRow(info.prevCellRow);
        if (cells[info.prevCellCol] != EMPTY &&
            cells[info.prevCellCol] != SPANCELL) {
            Vector nodeVector = cells[info.prevCellCol].nodeVector;

            // For grid-capable elements, the first label child is placed around the element inside
            // the same cell according to "_orcl-label-side" and then detached from the element;
            // text nodes and other elements are appended unchanged.
            Element e = n.getNodeType() == Node.ELEMENT_NODE ? (Element) n : null;
            if (e != null) {
                Element cap = null;

                NodeList cl = e.getChildNodes();
                if (cl != null && cl.getLength() > 0 && isElementGridCapable(e)) {
                    for (int i = 0; i < cl.getLength(); i++) {
                        Node cNode = cl.item(i);
                        if (cNode instanceof Element) {
                            if (XFormsConstants.LABEL.equals(cNode.getLocalName())) {
                                cap = (Element) cNode;
                                break;
                            }
                        }
                    }
                }
                String display = "";
                if (cap != null)
                    display = getCssProperty(cap, "display");


                if ("none".equals(display))
                    cap = null;

                if (cap != null) {
                    String captionside =
                        getCssProperty(cap, "_orcl-label-side");

                    if ("".equals(captionside)) {
                        captionside = "left";
                    }

                    if ("left".equals(captionside)) {

                        // A suppressed label is simply left out of the shared cell.
                        if (checkRepeatLabelValue())
                            nodeVector.add(cap);
                        nodeVector.add(e);
                        removeLabel(e);
                    } else if ("right".equals(captionside)) {
                        nodeVector.add(e);
                        if (checkRepeatLabelValue())
                            nodeVector.add(cap);
                        removeLabel(e);
                    } else if ("top".equals(captionside)) {
                        if (checkRepeatLabelValue()) {
                            Node div =
                                e.getOwnerDocument().createElementNS(ViewConstants.XHTML_NS_URI,
                                                                     "xhtml:div");
                            div.appendChild(cap);

                            nodeVector.add(div);
                        }
                        nodeVector.add(e);
                        removeLabel(e);
                    } else if ("bottom".equals(captionside)) {
                        nodeVector.add(e);
                        if (checkRepeatLabelValue()) {
                            Node div =
                                e.getOwnerDocument().createElementNS(ViewConstants.XHTML_NS_URI,
                                                                     "xhtml:div");
                            div.appendChild(cap);
                            nodeVector.add(div);
                        }
                        removeLabel(e);
                    } else {
                        nodeVector.add(e);
                    }

                } else {
                    nodeVector.add(n);
                }

            } else
                nodeVector.add(n);
        } else {
            add(n, info.curRow, info.curCol, getSpan(n));
        }
    }

    /**
     * Returns a row. Creates and adds it if necessary.
     *
     * @param row int
     * @return Cell[]
     */
    private Cell[] getRow(int row) {
        // With 2 rows present and row 4 requested, 4 - 2 + 1 = 3 new all-EMPTY rows are appended,
        // making indexes 0 to 4 valid.
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        if (row >= info.rows.size()) {
            int size = info.rows.size();
            for (int i = 0; i <= row - size; i++) {
                Cell[] cells = makeRow();
                info.rows.add(cells);
            }
        }

        Cell[] cells = (Cell[]) info.rows.get(row);
        if (cells == null) {
            // null elements could be added if the Vector is initialized with a
            // capacity larger than the number of items.
            // If we hit this row again, create it.
            cells = makeRow();
            info.rows.set(row, cells);
        }

        return cells;
    }


    /**
     * numCols is read at creation time, so rows must be made after createGrid has set it; every
     * column starts EMPTY.
     */
    private Cell[] makeRow() {
        StateInfo info =
            (StateInfo) threadLocalStateInfo.get();

        Cell[] cells = new Cell[info.numCols];
        for (int i = 0; i < cells.length; i++)
            cells[i] = EMPTY;
        return cells;
    }

    /**
     * Removes every direct label child, not just the first; next is read before each removal
     * because the removed node no longer links to its old siblings.
     */
    public void removeLabel(Element e) {
        Node n = e.getFirstChild();

        while (n != null) {
            Node next = n.getNextSibling();
            if (n instanceof Element && XFormsConstants.LABEL.equals(n.getLocalName())) {
                e.removeChild(n);
            }

            n = next;
        }
    }

    /**
     * Cell is a piece of a row. A row is a vector of cells.
     */
    public static class Cell {
        // package visibility

        /*package*/
        int span;
        /*package*/
        Node node;
        /*package*/
        Vector nodeVector;

        /**
         * The given node also becomes the first entry of nodeVector, so content added to the cell
         * later follows it. EMPTY and SPANCELL are built with a null node and a null vector, so
         * code compares cells with them by identity before using nodeVector.
         */
        public Cell(Node n, int span, Vector nodeVector) {
            node = n;
            this.span = span;
            this.nodeVector = nodeVector;
            if (n != null)
                nodeVector.add(n);
        }

        public Node getNode() {
            return node;
        }

        public int getSpan() {
            return span;
        }
    }
}
