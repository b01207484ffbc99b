package com.brirelin.swing.ui.tools;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.util.StringUtil;
import com.brirelin.core.util.search.DefaultTreeSearcher;
import com.brirelin.core.util.search.Search;
import com.brirelin.core.util.search.TypeNameComparator;
import com.brirelin.core.util.search.TypeTreeNodeComparator;
import com.brirelin.swing.ui.tools.search.Find;
import com.brirelin.swing.ui.tools.search.ResultTreeNodeCellRenderer;
import com.brirelin.swing.ui.tools.search.ResultTypeCellRenderer;
import com.brirelin.swing.ui.tools.search.TypeSearchTreeResultProcessor;

import java.awt.Component;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Static helpers for JTrees built from DefaultMutableTreeNode. A depth of -1 never reaches 0 when
 * decremented, so it means the whole subtree or branch.
 */
public class TreeUtil {
	/**
	 * Depth counts levels including the node itself: 1 collapses only the node, 2 also collapses
	 * its non-leaf children. Leaves are never collapsed.
	 */
	public static void collapseJTreeNode(JTree tree, DefaultMutableTreeNode node, int depth)
		{
			if(node.isLeaf())
				return;
			if(depth == 0)
				return;

			// Descendants are collapsed before the node. JTree remembers descendant expansion when
			// an ancestor collapses, so this makes a later re-expand show them closed.
			for(int i=node.getChildCount()-1; i>=0 ;i--)
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
				collapseJTreeNode(tree, childNode, depth-1);
			}

			tree.collapsePath(new TreePath(node.getPath()));
		}

	public static void collapseJTreeNodeUp(JTree tree, DefaultMutableTreeNode node, int depth)
		{
			DefaultMutableTreeNode parentNode = null;
			// The root, having no parent, is never collapsed by this method. With depth -1 the
			// walk stops just below it.
			if(node.getParent() == null)
				return;

			// if depth == -1 then collapse branch up to the root
			if(depth == 0)
				return;

			parentNode = (DefaultMutableTreeNode)node.getParent();

			tree.collapsePath(new TreePath(node.getPath()));

			collapseJTreeNodeUp(tree, parentNode, depth-1);
		}


	/**
	 * Children are handled before the node itself. Children reached with depth 0 stay as they are,
	 * so depth 1 expands only this node.
	 */
	public static void expandJTreeNode(JTree tree, DefaultMutableTreeNode node, int depth)
			{
				// Special case: if depth == -1 then we need to expand all the nodes starting from given down

				if(node.isLeaf()) 								// Do not expand leaf node
					return;

				if(depth == 0)
					return;

				for(int i=node.getChildCount() - 1; i>=0 ;i--)
				{
						DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
						expandJTreeNode(tree, childNode, depth-1);
				}
				tree.expandPath(new TreePath(node.getPath()));
			}


		/**
		 * The node is only checked for being a leaf; its own path is not expanded unless it is in
		 * paths. Paths are expanded from last to first.
		 */
		public static void expandJTreeNode(JTree tree, DefaultMutableTreeNode node, TreePath[] paths)
			{
				if(node.isLeaf()) 								// Do not expand leaf node
					return;

				if(paths == null)
					return;

				for(int i=paths.length - 1; i>=0 ;i--)
				{
					tree.expandPath(paths[i]);
				}
			}

	
		/**
		 * determines the number of leaf nodes beneath a node
		 * @param tree		 tree to measure
		 * @param node      the treenode to start from
		 * @return int      number of leaf nodes
		 */
		public static int countNodes(JTree tree, DefaultMutableTreeNode node)
		{
			int count = 0;
			
			// A node without children counts as one. An empty root therefore yields 1, not 0.
			if(node.isLeaf()) {
				count = 1;
			}
			else {
				for(int i=node.getChildCount() - 1; i>=0 ;i--)
				{
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
					
					count += countNodes(tree, childNode);
				}
			}
			
			return count;
		}

		/**
		 * save the expanded/colapsed state of the node and its descendants
		 * @param tree 		the treecomponent to save expand path for
		 * @param node      the node to check
		 * @param foundExpandedNodes vector to save expanded paths to
		 * @param pathHierarchy		  in out stack
		 */
		public static void getTreeNodeStates(JTree tree, DefaultMutableTreeNode node, Vector foundExpandedNodes, Stack pathHierarchy) {
			if (node instanceof TreeNode) {
				// Only TreeNode names go on the stack, so a recorded path is the chain of type
				// names from where the caller started.
				pathHierarchy.push(((TreeNode) node).getType().getName());
			}
	
			TreePath path = new TreePath(node.getPath());
			if (tree.isExpanded(path)) {
				// toArray takes a snapshot, so later pushes and pops do not change paths already
				// recorded.
				foundExpandedNodes.add(pathHierarchy.toArray());
			}
	
			int count = node.getChildCount();
			for (int i = 0; i < count; i++) {
				DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
				getTreeNodeStates(tree, c, foundExpandedNodes, pathHierarchy);
			}
	
			//our path from our parent's perspective is done, pop our name off the stack
			if (node instanceof TreeNode) {
				pathHierarchy.pop();
			}
			return;
		}
	
		/**
		 * sets the expansion state of the node represented by path
		 * @param tree the treecomponent to set the expand path for
		 * @param node the node to expand
		 * @param expandedNodePaths the expandpaths to expand 
		 * @param start index of the first expandpath to use
		 */
		public static void setTreeNodeStates(JTree tree, TreeNode node, Vector expandedNodePaths, int start) {
			// Each entry must be an Object[] of type names as recorded by getTreeNodeStates.
			// Element 0 must match the name of the given node, so node must sit where the
			// recording started.
			int count = expandedNodePaths.size();
	
			for (int i = start; i < count; i++) {
				setTreeNodeStates(tree, node, (Object[]) expandedNodePaths.get(i), 0);
			}
	
			return;
		}
	
		/**
		 * sets the expansion state of the node represented by path
		 * @param tree the treecomponent to set the expand path for
		 * @param node the node to expand
		 * @param expandedNodePath the array of object's of type type.getName(), in the order that they appear in the path
		 * @param pos      which item in path we are currently processing
		 */
		private static void setTreeNodeStates(JTree tree, TreeNode node, Object[] expandedNodePath, int pos) {
			//sanity check.  can we keep going?
			if (pos < expandedNodePath.length) {
				// A matching prefix is enough to expand a node. All siblings with the same type
				// name are followed, so equally named branches expand together.
				String name = (String) expandedNodePath[pos];
	
				// getName() must be non-null here. All children below are cast to TreeNode.
				String nodeName = node.getType().getName();

				//now see if we match
				if (!nodeName.equals(name)) {
					return;
				}
				else {
					//we must be a match.  Expand us up.
					tree.expandPath(new TreePath(node.getPath()));
					pos++;

					//if there are no more nodes to check then this is an exact match
					//if not we can continue
					for (int c = 0; c < node.getChildCount(); c++) {
						setTreeNodeStates(tree, (TreeNode) node.getChildAt(c), expandedNodePath, pos);
					}

				}
			}
	
			return;
		}
	
		/**
		 * searches the model for nodes whose toString() value contains the searchText
		 * @param tree		 tree to search (needed for expansion)
		 * @param model the DefaultTreeModel to use for. This parameter must have the
		 * same tree structure as "tree".
		 * @param node      the treenode to start from
		 * @param depth     how many levels to descend, -1 for all
		 * @param searchText node whose toString contains this text
		 * @param foundNodes location to add found nodes (TreeNode objects)
		 * @param caseSensitive do case differences matter?
		 */
		public static void searchTreeNode(JTree tree, TreeModel model, DefaultMutableTreeNode node, int depth, String searchText, Vector foundNodes, boolean caseSensitive) {
			// depth 0 tests only this node, and -1 searches the whole subtree. Matches are added
			// in pre-order.
			String nodeValue = "";
			int pos = -1;

			nodeValue = node.toString();

			// toString() of a DefaultMutableTreeNode is null when it has no user object, and such
			// nodes are skipped.
			if (nodeValue != null) {
				if (caseSensitive == true) {
					// An empty searchText matches every node here, because indexOf("") is 0.
					pos = nodeValue.indexOf(searchText);
				}
				else {
					pos = StringUtil.indexOfIgnoreCase(nodeValue, searchText, 0);
				}

				if (pos >= 0) {
					foundNodes.add(node);
				}
			}

			if (depth != 0)
				for (int i = 0; i < node.getChildCount(); i++) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
					searchTreeNode(tree, model, childNode, depth - 1, searchText, foundNodes, caseSensitive);
				}
		}

		/**
		 * searches the nodes for the node holding the given type
		 */
		public static DefaultMutableTreeNode searchTypeTreeNode(DefaultMutableTreeNode baseNode, int depth, Type searchedType) {
			// Types are compared by identity (==), not equals. A TreeNode is matched only through
			// getType(), never through its user object.
			if (baseNode instanceof TreeNode) {
				Type aType = ((TreeNode) baseNode).getType();
				if (aType == searchedType) {
					return baseNode;
				}
			} else
			if (baseNode.getUserObject() instanceof Type) {
				Type aType = (Type) baseNode.getUserObject();

				if (aType == searchedType) {
					return baseNode;
				}
			}

			// The search is depth-first and returns the first match in pre-order, or null if
			// nothing matches within depth.
			if (depth != 0)
				for (int i = 0; i < baseNode.getChildCount(); i++) {
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) baseNode.getChildAt(i);
					DefaultMutableTreeNode childResult = searchTypeTreeNode(childNode, depth - 1, searchedType);
					if (childResult != null)
						return childResult;
				}

			return null;
		}

		/**
		 * Causes the node, represented by path, to become visible.
		 * The node becomes expanded and scrolled into view.
		 *
		 * @param tree			containing tree
		 * @param path		represents the node which should be jumped to
		 *
		 */

		public static void jumpTo(JTree tree, TreePath path) {
			// Expanding a leaf path has no effect; the path is still selected and scrolled to.
			tree.expandPath(path);
			// Cleared first: a path already selected (a collapse selects the collapsed node) is
			// selected anew, so its selection is announced.
			tree.clearSelection();

			//Select it
			tree.setSelectionPath(path);

			//Make sure the user can see the node.
			tree.scrollPathToVisible(path);
		}

		public static void collapseTo(JTree tree, TreePath path) {
			tree.collapsePath(path);
		}

		/**
		 * Shows the find dialog for all the Nodes in this Tree.
		 * </P>
		 * @param tree The Tree to be searched in.
		 * @param aComponent The component the dialog is created for.
		 *
		 */
		public static void searchForNodes(JTree tree, Component aComponent, String searchDialogHeader, String foundNodeDialogHeader) {
			// Find is a shared instance, so each call replaces its searcher, result processor and
			// renderer.
			Find find = Find.getSharedInstance(GUITools.createDialogFor(aComponent));
			Search search = new DefaultTreeSearcher(tree);
			search.setComparator(new TypeNameComparator());
			find.setSearcher(search);

			find.setResultProcessor(new TypeSearchTreeResultProcessor(tree));
			find.setListRenderer(new ResultTypeCellRenderer());
			find.showFind();
		}

			
		/**
		 * Shows the find dialog for all the Nodes in this Tree.
		 * </P>
		 * @param tree The Tree to be searched in.
		 * @param aComponent The component the dialog is created for and centered to.
		 *
		 */
		public static void searchForTypeNodes(JTree tree, Component aComponent, String searchDialogHeader, String foundNodeDialogHeader) {
			// Same as searchForNodes, but it compares with TypeTreeNodeComparator, renders
			// TreeNode results, and centres the dialog on aComponent first.
			Find find = Find.getSharedInstance(GUITools.createDialogFor(aComponent));
			GUITools.centerRelativeToParent(aComponent, find);
			Search search = new DefaultTreeSearcher(tree);
			search.setComparator(new TypeTreeNodeComparator());
			find.setSearcher(search);

			find.setResultProcessor(new TypeSearchTreeResultProcessor(tree));
			find.setListRenderer(new ResultTreeNodeCellRenderer());
			find.showFind();
		}

		/**
		 * Tests whether the <code>TreePath</code> <code>path1</code>
		 * is a descendant of the <code>TreePath</code> <code>path2</code>.
		 */
		public static boolean isDescendant(TreePath path1, TreePath path2) {
			int count1 = path1.getPathCount();
			int count2 = path2.getPathCount();
			// Strict: a path is not its own descendant.
			if(count1 <= count2) {
				return false;
			}
			// Walks path1 up to path2's length, then compares. Example: [a,b,c,d] against [a,b]
			// takes two steps up to [a,b], giving true.
			while(count1 != count2) {
				path1 = path1.getParentPath();
				count1--;
			}
			return path1.equals(path2);
		}

		public static String getExpansionState(JTree tree, int row) {
			TreePath rowPath = tree.getPathForRow(row);
			StringBuffer buf = new StringBuffer();
			int rowCount = tree.getRowCount();
			// A row's visible descendants follow it contiguously, so the scan stops at the first
			// row outside the subtree.
			for(int i = row; i < rowCount; i++) {
				TreePath path = tree.getPathForRow(i);
				if(i == row || isDescendant(path,rowPath)) {
					if(tree.isExpanded(path)) {
						// Offsets are stored relative to row, each preceded by a comma. Example:
						// row 5 and row 7 expanded with row 5 given gives ",0,2". Nothing expanded
						// gives "".
						buf.append("," + String.valueOf(i-row));
					}
				} else {
					break;
				}
			}
			return buf.toString();
		}
		
		/**
		 * Returns true if the specified node is expanded
		 */

		public static boolean isExpandend(JTree tree, DefaultMutableTreeNode selectedNode) {
			return tree.isExpanded(new TreePath(selectedNode.getPath()));
		}
		
		/**
		 * Returns true if the specified node is collapsed
		 */

		public static boolean isCollapsed(JTree tree, DefaultMutableTreeNode selectedNode) {
			return tree.isCollapsed(new TreePath(selectedNode.getPath()));
		}
		
		public static void restoreExpanstionState(JTree tree, int row, String expansionState) {
			// StringTokenizer skips the empty token before the leading comma. A non-numeric token
			// throws NumberFormatException.
			StringTokenizer stok = new StringTokenizer(expansionState,",");
			while(stok.hasMoreTokens()) {
				int rowToExpand = row +  Integer.parseInt(stok.nextToken());

			// Rows are expanded top-down. Each expansion inserts rows below it, and the offsets
			// were recorded with the earlier ones already open.
			tree.expandRow(rowToExpand);
			}
		}
	}
