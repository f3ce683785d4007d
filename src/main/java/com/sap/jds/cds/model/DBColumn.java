/*
 * Immutable description of one database column: id, name, CDS data type, size or precision and
 * scale, key and nullable flags, and a default value. It is created directly, from a
 * CdsArtifactDefinition row, or through the nested Builder. The Builder fixes either size or
 * precision and scale by the constructor chosen, and leaves only the key flag changeable before
 * build. Ordering follows the column id, while equality follows name, type and the two flags, so
 * sorted sets and hash sets group columns differently.
 */
package com.sap.jds.cds.model;

import com.sap.jds.cds.imp.db.CdsArtifactDefinition;

import java.io.Serializable;

public class DBColumn implements Serializable, Comparable<DBColumn> {

	private static final long serialVersionUID = -4084327182927108206L;

	private final int columnId;
	private final String name;
	private final CdsDataType type;
	/**
	 * -1 means not set; the definition constructor and the Builder set either a size or a
	 * precision and scale, leaving the others at -1.
	 */
	private final int size;
	private final int precision;
	private final int scale;
	private final boolean isKey;
	private final boolean isNullable;
	private final String defaultValue;

	@Override
	public String toString() {
		// A key column gets an asterisk before its name, e.g. DbColumn([3]*ID, ...); the default
		// value is not printed.
		return "DbColumn([" + this.columnId + "]"
	            + ((this.isKey)?"*":"")
	            + this.name
	            + ", " + this.type
	            + ", " + this.size
	            + ", " + this.precision
	            + ", " + this.scale + ")";
	}

	public int getColumnId() {
		return columnId;
	}

	public String getName() {
		return name;
	}

	public CdsDataType getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public int getScale() {
		return scale;
	}

	public int getPrecision() {
		return precision;
	}

	public boolean isKey() {
		return isKey;
	}

	public boolean isNullable() {
		return isNullable;
	}

	/**
	 * The order is size, scale, precision, and all three are ints, so a call with these arguments
	 * swapped still compiles.
	 */
	public DBColumn(final int columnId, final String name, final CdsDataType type, final int size, final int scale,
			final int precision, final boolean isKey, final boolean isNullable,
	        final String defaultValue) {
		this.columnId = columnId;
		this.name = name;
		this.type = type;
		this.size = size;
		this.scale = scale;
		this.precision = precision;
		this.isKey = isKey;
		this.isNullable = isNullable;
		this.defaultValue = defaultValue;
	}

	public DBColumn(final int columnId, final CdsArtifactDefinition cad) {
		this.columnId = columnId;
		this.name = cad.elementName;
		// Type resolution gets both raw parameters, and the branches below split them:
		// typeParam1=10 and typeParam2=2 give precision 10, scale 2 and size -1; 20 and -1 give
		// size 20; typeParam1=-1 leaves all three at -1, whatever typeParam2 is.
		this.type = CdsDataType.getFromSqlDataTypeName(cad.sqlDataTypeName, cad.typeParam1, cad.typeParam2);
		if (cad.typeParam1 > -1) {
			if (cad.typeParam2 > -1) {
				this.precision = cad.typeParam1;
				this.scale = cad.typeParam2;
				this.size = -1;
			} else {
				this.size = cad.typeParam1;
				this.scale = -1;
				this.precision = -1;
			}
		} else {
			this.size = -1;
			this.precision = -1;
			this.scale = -1;
		}
		this.isKey = cad.isKey;
		this.isNullable = cad.isNullable;
		this.defaultValue = cad.value;
	}

	/**
	 * Staging object for a column: every field but isKey is fixed by the constructor, and each
	 * build call creates a new DBColumn from the current values.
	 */
	public static class Builder {
		protected final int columnId;
		protected final String name;
		protected final CdsDataType type;
		protected final int size;
		protected final int scale;
		protected final int precision;
		protected boolean isKey;
		protected final boolean isNullable;
	    protected final String defaultValue;

		/**
		 * Overloads are picked by argument types, e.g. int, boolean, String selects this one with
		 * key false; size-based constructors leave precision and scale at -1.
		 */
		public Builder(final int columnId, final String name, final CdsDataType type, final int size,
				final boolean isNullable, final String defaultValue) {
			super();
			this.columnId = columnId;
			this.name = name;
			this.type = type;
			this.size = size;
			this.scale = -1;
			this.precision = -1;
			this.isKey = false;
			this.isNullable = isNullable;
            this.defaultValue = defaultValue;
		}

		public Builder(final int columnId, final String name, final CdsDataType type, final int size, final boolean isKey,
				final boolean isNullable, final String defaultValue) {
			super();
			this.columnId = columnId;
			this.name = name;
			this.type = type;
			this.size = size;
			this.scale = -1;
			this.precision = -1;
			this.isKey = isKey;
			this.isNullable = isNullable;
            this.defaultValue = defaultValue;
		}

        public Builder(final int columnId, final String name, final CdsDataType type, final int precision,
                final int scale, final boolean isNullable, final String defaultValue) {
            super();
            this.columnId = columnId;
            this.name = name;
            this.type = type;
            this.size = -1;
            this.scale = scale;
            this.precision = precision;
            this.isKey = false;
            this.isNullable = isNullable;
            this.defaultValue = defaultValue;
        }

		public Builder(final int columnId, final String name, final CdsDataType type, final int precision,
				final int scale, final boolean isKey, final boolean isNullable, final String defaultValue) {
			super();
			this.columnId = columnId;
			this.name = name;
			this.type = type;
			this.size = -1;
			this.scale = scale;
			this.precision = precision;
			this.isKey = isKey;
			this.isNullable = isNullable;
            this.defaultValue = defaultValue;
		}

		public DBColumn build() {
			return new DBColumn(this.columnId, this.name, this.type, this.size, this.scale, this.precision, this.isKey,
					this.isNullable, this.defaultValue);
		}

		public void setKey(final boolean isKey) {
			this.isKey = isKey;
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Matches other Builders by column id.
		 */
		@Override
		public boolean equals(final Object other) {
			if (this == other) {
				return true;
			}
			if (!(other instanceof Builder)) {
				return false;
			}

			final Builder that = (Builder) other;

			// Unlike DBColumn.equals, two builders match on column id alone, whatever their names
			// or types.
			return this.columnId == that.columnId;
		}

		@Override
		public int hashCode() {
			int result = 17;
			// Column id 5 gives 31*17+5 = 532, so equal ids give equal hashes.
			result = 31 * result + this.columnId;
			return result;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("(");
			builder.append("Column: " + this.columnId);
			builder.append(": " + this.name);
			builder.append(", " + this.type.toString());
			builder.append(") ");
			return builder.toString();
		}
	}

	@Override
	public boolean equals(final Object other) {
		// instanceof lets a SymbolicDBColumn equal a plain DBColumn; id, size, precision, scale
		// and default value are ignored.
		if (other instanceof DBColumn) {
		    final DBColumn that = (DBColumn) other;
			return this.name.equals(that.name)
			       && this.type.equals(that.type)
			       && this.isKey == that.isKey
			       && this.isNullable == that.isNullable;
		}
		return false;
	}

	@Override
    public int hashCode() {
	    // Name alone suffices because equal columns have equal names; name must be non-null here
	    // and in equals.
	    return this.name.hashCode();
	}

	@Override
	public int compareTo(final DBColumn o) {
		// Orders by column id, so a TreeSet keeps at most one column per id even when names
		// differ.
		return Integer.compare(this.columnId, o.columnId);
	}

    /**
     * @return the defaultValue
     */
    public String getDefaultValue() {
        return this.defaultValue;
    }

}
