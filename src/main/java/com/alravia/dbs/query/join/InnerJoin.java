/*
 * Models an inner join between two queries as a diagram relation built from a foreign key. The
 * constructor registers the join with the right query, then walks the key's source and target
 * columns in step and records each pair that both queries can resolve. The recorded pairs are kept
 * in two parallel lists, which back the relation's source, target, start and end columns.
 * `refresh` removes the join once its key is modified or either query is gone, and name, validity
 * and marking come straight from the key.
 */
package com.alravia.dbs.query.join;

import com.alravia.dbs.diagram.model.Cell;
import com.alravia.dbs.diagram.model.ModelTreeNode;
import com.alravia.dbs.diagram.model.DiagramRelation;
import com.alravia.dbs.diagram.model.Table;
import com.alravia.dbs.layout.model.ForeignKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

public class InnerJoin extends com.alravia.dbs.diagram.model.Diagram implements DiagramRelation {
   /**
    * The foreign key this join was built from; name, validity, marking and modification state are
    * all read from it.
    */
   final ForeignKey definition;
   protected final Query left;
   /**
    * When still null, this is filled by `addColumnPair` from the first right column added.
    */
   protected Query right = null;
   /**
    * Parallel to `leftColumns`: entry i here joins with entry i there.
    */
   protected final List rightColumns = new ArrayList();
   protected final List leftColumns = new ArrayList();

   public InnerJoin(Query leftQuery, Query rightQuery, ForeignKey foreignKey) {
      super("INNER JOIN");
      this.left = leftQuery;
      this.right = rightQuery;
      this.definition = foreignKey;
      // The right query learns of the join before any column pairs are added.
      this.right.joins.add(this);
      Iterator leftIterator = foreignKey.getColumns().iterator();
      Iterator rightIterator = foreignKey.getTargetColumns().iterator();

      // Stops at the shorter column list. A pair that neither orientation resolves is skipped, so
      // a two-column key with one unresolved pair yields one recorded pair.
      while(leftIterator.hasNext() && rightIterator.hasNext()) {
         com.alravia.dbs.layout.model.Column leftFkColumn = (com.alravia.dbs.layout.model.Column)leftIterator.next();
         com.alravia.dbs.layout.model.Column rightFkColumn = (com.alravia.dbs.layout.model.Column)rightIterator.next();
         ColumnNode leftNode = leftQuery.findColumn(leftFkColumn);
         ColumnNode rightNode = rightQuery.findColumn(rightFkColumn);
         // The foreign key may point the other way; try the columns swapped
         if (leftNode == null || rightNode == null) {
            leftNode = leftQuery.findColumn(rightFkColumn);
            rightNode = rightQuery.findColumn(leftFkColumn);
         }

         if (leftNode != null && rightNode != null) {
            this.addColumnPair(leftNode, rightNode);
         }
      }

   }

   /**
    * Index i on either side refers to the same pair, because both lists grow together.
    */
   public Column getColumn(int index, boolean rightSide) {
      return rightSide ? (Column)this.getTargetColumns().get(index) : (Column)this.leftColumns.get(index);
   }

   @Override
   public Cell[] getChildNodes() {
      // A join has no child cells, and this returns null rather than an empty array.
      return null;
   }

   @Override
   public ModelTreeNode getParentNode() {
      return this.left.diagramNode;
   }

   @Override
   public Table getTable() {
      return this.getLeftQuery();
   }

   @Override
   public void refresh() {
      // Any one of these conditions is enough to drop the join; the null check on `right` comes
      // before `right.isDeleted()` is called.
      if (this.definition.isModified() || this.right == null || this.right.isDeleted() || this.left.isDeleted()) {
         this.delete();
      }

   }

   /**
    * Detaches the join from both of its queries.
    */
   public void delete() {
      this.left.removeJoin(this);
   }

   @Override
   public String getTypeName() {
      return "Join";
   }

   @Override
   public ImageIcon getIcon() {
      return ForeignKey.fkIcon;
   }

   public void addColumnPair(Column leftColumn, Column rightColumn) {
      assert leftColumn != null && rightColumn != null;
      // Only the first pair can set the right query; later pairs leave it as it is.
      if (this.right == null) {
         this.right = rightColumn.getQuery();
      }

      // Both lists are appended together so their lengths stay equal and indices stay paired.
      this.leftColumns.add(leftColumn);
      this.rightColumns.add(rightColumn);
   }

   @Override
   public List getSourceColumns() {
      return this.leftColumns;
   }

   @Override
   public List getTargetColumns() {
      return this.rightColumns;
   }

   @Override
   public Table getTargetTable() {
      return this.getRightQuery();
   }

   public Query getRightQuery() {
      return this.right;
   }

   public Query getLeftQuery() {
      return this.left;
   }

   @Override
   public String getName() {
      return this.definition.getName();
   }

   @Override
   public boolean isValid() {
      return this.definition.isValid();
   }

   @Override
   public boolean isMarked() {
      return this.definition.isMarked();
   }

   public Column getLastLeftColumn() {
      // The most recently added pair gives the start and end columns, and this is null when no
      // pair was recorded.
      return this.getSourceColumns().isEmpty() ? null : (Column)this.getSourceColumns().get(this.getSourceColumns().size() - 1);
   }

   public Column getLastRightColumn() {
      return this.getTargetColumns().isEmpty() ? null : (Column)this.getTargetColumns().get(this.getTargetColumns().size() - 1);
   }

   @Override
   public com.alravia.dbs.diagram.model.Column getStartColumn() {
      return this.getLastLeftColumn();
   }

   @Override
   public com.alravia.dbs.diagram.model.Column getEndColumn() {
      return this.getLastRightColumn();
   }

   /**
    * Uses the same paired-index rule as `getColumn`.
    */
   public com.alravia.dbs.diagram.model.Column getRelationColumn(int columnIndex, boolean rightSide) {
      return this.getColumn(columnIndex, rightSide);
   }

   @Override
   public boolean isModified() {
      return this.definition.isModified();
   }

   @Override
   public TreeNode getParent() {
      return this.getParentNode();
   }
}
