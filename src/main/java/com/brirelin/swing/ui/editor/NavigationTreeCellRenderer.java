/*
 * Renders tree cells in one of three ways: a checkbox row for nodes that ask for one, a
 * simple-type visualizer's editor field when the node type's tree-label formula yields a
 * SimpleType, and otherwise the wrapped DefaultTreeCellRenderer showing the node's visual name.
 * This single panel is reused for every row, so each call clears and rebuilds its children. Icons
 * and fonts are written into the delegate before it is asked for a component. The one checkbox
 * listener updates whichever node was last passed to getTreeCellRendererComponent.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.SimpleTypeVisualizer;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.tools.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class NavigationTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private JCheckBox _checkBox = new JCheckBox();
    /**
     * Static, so all instances share these two fonts, created once when the class loads.
     */
    private static Font _leafFont = FontFactory.getTreeEntryFontDefinition().createFont();
    private static Font _leafFolderFont = FontFactory.getTreeEntryFolderFontDefinition().createFont();

    private DefaultTreeCellRenderer _delegate;
    private TreeNode _treeNode;

    public NavigationTreeCellRenderer(DefaultTreeCellRenderer delegate) {
        _delegate = delegate;
        setLayout(new BorderLayout());
        setVisible(true);
        setOpaque(false);

        _checkBox.setOpaque(false);
        if (_checkBox != null)
            _checkBox.addActionListener(
                    new ActionListener() {
                        // Writes to the node rendered most recently, not to a node found from the
                        // event.
                        public void actionPerformed(ActionEvent e) {
                            if (_treeNode!=null)
                               _treeNode.setIsCheckBoxSelected(_checkBox.isSelected());
                        }
                    }
            );
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {
        String visualName = "";
        if (value instanceof TreeNode) {
            _treeNode = (TreeNode) value;
            visualName = _treeNode.getVisualName();
            TreeNode treeNode = (TreeNode) value;

            // The tooltip is set only when the node has both a type and a non-null tooltip.
            Type type = ((TreeNode) value).getType();
            if (type != null) {
                String toolTip = ((TreeNode) value).getToolTip();
                if (toolTip != null) {
                    setToolTipText(toolTip);
                }
            }
            // Must run before the delegate is called, because the delegate reads its icon fields
            // while building the component.
            handleIcon(expanded, leaf, treeNode);

            if (leaf) {
                // Leaves use the entry font and folders use the folder font; the delegate keeps
                // the font for later rows until it is set again.
                _delegate.setFont(_leafFont);
            } else {
                _delegate.setFont(_leafFolderFont);
            }

            Object formulaResult = null;

            if (treeNode.showCheckBox()) {
                // The delegate gets the visual name string, not the node, so it displays that
                // name.
                Component defaultComponent = _delegate.getTreeCellRendererComponent(tree, visualName, sel, expanded, leaf, row, hasFocus);
                // Clears children and border left over from the previous row before the icon,
                // checkbox and label are laid out west to east.
                removeAll();
                setBorder(null);
                if (treeNode.getIcon() != null) {
                  add(new JLabel(treeNode.getIcon()), BorderLayout.WEST);
                }
                add(_checkBox, BorderLayout.CENTER);
                add(defaultComponent, BorderLayout.EAST);
                // Syncs the shared checkbox with this node, since the last row may have left it in
                // another state.
                _checkBox.setSelected(treeNode.isCheckBoxSelected());
                return this;
             } else if (type != null && (formulaResult = type.getStyle().getTreeLabelFormulaResult()) instanceof SimpleType) {
                Visualizer vis = TypeVisualizerFactory.getInstance().getVisualizer((Type) formulaResult, type, true);
                if (vis instanceof SimpleTypeVisualizer) {
                    removeAll();
                    setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

                    // Height is the icon's height when there is one, else 22, with a fixed width
                    // of 120. A 16-pixel icon gives a preferred size of 120 by 16.
                    int height = 22;
                    if (treeNode.getIcon() != null) {
                        height = treeNode.getIcon().getIconHeight();
                    }
                    setPreferredSize(new Dimension(120, height));

                    if (treeNode.getIcon() != null) {
                        JPanel iconPanel = new JPanel(new BorderLayout());
                        // The icon panel takes the look-and-feel tree background because this
                        // outer panel is not opaque.
                        iconPanel.setBackground(UIManager.getLookAndFeelDefaults().getColor("Tree.background"));
                        iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                        iconPanel.add(new JLabel(treeNode.getIcon()), BorderLayout.CENTER);
                        add(iconPanel, BorderLayout.WEST);
                    }

                    JComponent editorField = ((SimpleTypeVisualizer) vis).getEditorField();
                    editorField.setBorder(null);
                    add(editorField, BorderLayout.CENTER);
                    return this;
                } else {
                    // do nothing because it is not simpleTypeVisualizer
                    return _delegate.getTreeCellRendererComponent(tree, visualName, sel, expanded, leaf, row, hasFocus);
                }
            } else {
                // do nothing because formulaResult is no simpleType
                return _delegate.getTreeCellRendererComponent(tree, visualName, sel, expanded, leaf, row, hasFocus);
            }
        } else {
            // do nothing because value is no TreeNode
            return _delegate.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
    }

    /**
     * The delegate's icons persist between calls, so a node without its own icon restores the
     * default for its case. Otherwise a custom icon from an earlier row would carry over.
     */
    private void handleIcon(boolean expanded, boolean leaf, TreeNode treeNode) {
        if (treeNode.getIcon() != null) {
            if (leaf) {
                _delegate.setLeafIcon(treeNode.getIcon());
            } else {
                if (expanded) {
                    _delegate.setOpenIcon(treeNode.getIcon());
                } else {
                    _delegate.setClosedIcon(treeNode.getIcon());
                }
            }
        } else if (leaf) {
            _delegate.setLeafIcon(_delegate.getDefaultLeafIcon());
        } else if (expanded) {
            _delegate.setOpenIcon(_delegate.getDefaultOpenIcon());
        } else {
            _delegate.setClosedIcon(_delegate.getDefaultClosedIcon());
        }
    }

    public JCheckBox getCheckBox() {
        // Exposes the single shared checkbox.
        return _checkBox;
    }



}
