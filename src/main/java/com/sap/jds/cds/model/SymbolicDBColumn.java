/*
 * Column subclass that adds no state or behavior and exists only as a distinct runtime type. Its
 * Builder repeats the four parent constructors and overrides build so the result is a
 * SymbolicDBColumn, while key changes still go through the inherited setKey.
 */
package com.sap.jds.cds.model;

public class SymbolicDBColumn extends DBColumn {

	private static final long serialVersionUID = 1L;

	public SymbolicDBColumn(final int columnId, final String name, final CdsDataType type, final int size,
			final int scale, final int precision, final boolean isKey, final boolean isNullable,
	        final String defaultValue) {
		super(columnId, name, type, size, scale, precision, isKey, isNullable, defaultValue);
	}

	/**
	 * Each constructor forwards unchanged, so size-based ones leave precision and scale at -1 and
	 * the others leave size at -1.
	 */
	public static class Builder extends DBColumn.Builder {
		public Builder(final int columnId, final String name, final CdsDataType type, final int size,
				final boolean isKey, final boolean isNullable, final String defaultValue) {
			super(columnId, name, type, size, isKey, isNullable, defaultValue);
		}

		public Builder(final int columnId, final String name, final CdsDataType type, final int size,
				final boolean isNullable, final String defaultValue) {
			super(columnId, name, type, size, isNullable, defaultValue);
		}

		public Builder(final int columnId, final String name, final CdsDataType type, final int precision,
				final int scale, final boolean isKey, final boolean isNullable, final String defaultValue) {
			super(columnId, name, type, precision, scale, isKey, isNullable, defaultValue);
		}

        public Builder(final int columnId, final String name, final CdsDataType type, final int precision,
                final int scale, final boolean isNullable, final String defaultValue) {
            super(columnId, name, type, precision, scale, isNullable, defaultValue);
        }

		@Override
		public DBColumn build() {
			// DBColumn.equals tests with instanceof, so the returned column can equal a plain
			// DBColumn with the same name, type and flags.
			return new SymbolicDBColumn(this.columnId, this.name, this.type, this.size, this.scale, this.precision,
					this.isKey, this.isNullable, this.defaultValue);
		}
	}

}
