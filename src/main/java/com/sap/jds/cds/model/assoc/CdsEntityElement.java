/*
 * Abstract base for the named, positioned members of an entity, such as fields and associations,
 * holding key and nullable flags, DB columns and annotations. Columns are copied into an id-sorted
 * set, and both collections are exposed read-only.
 */
package com.sap.jds.cds.model.assoc;

import com.sap.jds.cds.model.DBColumn;
import com.sap.jds.cds.model.annotations.CdsAnnotation;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

public abstract class CdsEntityElement implements Serializable {

	private static final long serialVersionUID = 2017721725933178701L;

	protected final int position;

	protected final String name;

	protected final boolean isKey;

	protected final boolean isNullable;

	protected final NavigableSet<DBColumn> dbColumns;

	protected final Set<CdsAnnotation> annotations;

	public CdsEntityElement(final int position, final String name, final boolean isKey, final boolean isNullable,
			final Set<DBColumn> dbColumns, final Set<CdsAnnotation> annotations) {
		this.position = position;
		this.name = name;
		this.isKey = isKey;
		this.isNullable = isNullable;
		// DBColumn's natural order is by column id, so columns sharing an id collapse to one. A set
		// without its own comparator serializes with the element that keeps it.
		final NavigableSet<DBColumn> sortedDbColumns = new TreeSet<>();
		sortedDbColumns.addAll(dbColumns);
		this.dbColumns = Collections.unmodifiableNavigableSet(sortedDbColumns);
		// unmodifiableSet wraps the caller's set instead of copying it, so later changes to that
		// set still show through.
		this.annotations = Collections.unmodifiableSet(annotations);
	}

	public int getPosition() {
		return this.position;
	}

	public String getName() {
		return this.name;
	}

	public boolean isKey() {
		return this.isKey;
	}

	public boolean isNullable() {
		// Key elements always report not nullable, whatever flag was passed.
		return this.isKey ? false : this.isNullable;
	}

	public NavigableSet<DBColumn> getDbColumns() {
		return this.dbColumns;
	}

	public Set<CdsAnnotation> getAnnotations() {
		return this.annotations;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Output looks like 2 'name': [col1, col2], with columns in id order.
		sb.append(this.position + " '"+this.name + "': [");
		final Iterator<DBColumn> iterator = this.dbColumns.iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next().toString());
			if (iterator.hasNext()) {
				sb.append(", ");
			}
		}
		sb.append("]");
		return sb.toString();
	}

}
