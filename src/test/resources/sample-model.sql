-- Sample CDS model in schema SAMPLE for the stand-in catalog (stubs/cds-catalog.sql).
-- Columns: SCHEMA_NAME, ARTIFACT_NAME, ELEMENT_NAME, ARTIFACT_KIND, PARENT_ARTIFACT_NAME,
-- PARENT_ELEMENT_NAME, IS_ANONYMOUS, USED_ARTIFACT_SCHEMA, USED_ARTIFACT_NAME, USED_ARTIFACT_KIND,
-- ORDINAL_NUMBER, SQL_DATA_TYPE_NAME, TYPE_PARAM_1, TYPE_PARAM_2, IS_NULLABLE, IS_KEY, VALUE,
-- AUX_ELEMENT_INFO
INSERT INTO SYS.CDS_ARTIFACT_DEFINITIONS VALUES
('SAMPLE', 'sample::sales', '', 'CONTEXT', '', '', 'FALSE', NULL, NULL, NULL, 1, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::Label', '', 'ANNOTATION', '', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 2, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- annotation Audit { createdBy : String(20); }
('SAMPLE', 'sample::Audit', '', 'ANNOTATION', '', '', 'FALSE', NULL, NULL, 'STRUCTURED_TYPE', 3, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::Audit', 'createdBy', 'ELEMENT', 'sample::Audit', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 4, 'NVARCHAR', 20, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- type Address { street : String(60); city : String(40); }
('SAMPLE', 'sample::sales.Address', '', 'STRUCTURED_TYPE', '', '', 'FALSE', NULL, NULL, NULL, 10, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Address', 'street', 'ELEMENT', 'sample::sales.Address', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 11, 'NVARCHAR', 60, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Address', 'city', 'ELEMENT', 'sample::sales.Address', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 12, 'NVARCHAR', 40, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- type Amount : Decimal(15, 2);  type ShipTo : Address;
('SAMPLE', 'sample::sales.Amount', '', 'DERIVED_TYPE', '', '', 'FALSE', NULL, 'sap.cds::Decimal', 'PRIMITIVE_TYPE', 13, 'DECIMAL', 15, 2, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.ShipTo', '', 'DERIVED_TYPE', '', '', 'FALSE', 'SAMPLE', 'sample::sales.Address', 'STRUCTURED_TYPE', 14, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- @Label: 'Sales order header' entity Header { key id; @Label: 'Free text' note; total : Amount;
--   address : Address; shipTo : ShipTo; items : Association[0..*] to Item;
--   openItems : Association[0..*] to Item on ... }
('SAMPLE', 'sample::sales.Header', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 20, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'id', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 21, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'note', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 22, 'NVARCHAR', 100, NULL, 'TRUE', 'FALSE', 'none', NULL),
('SAMPLE', 'sample::sales.Header', 'total', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', 'SAMPLE', 'sample::sales.Amount', 'DERIVED_TYPE', 23, 'DECIMAL', 15, 2, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'address', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', 'SAMPLE', 'sample::sales.Address', 'STRUCTURED_TYPE', 24, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'address.street', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 25, 'NVARCHAR', 60, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'address.city', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 26, 'NVARCHAR', 40, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'shipTo', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', 'SAMPLE', 'sample::sales.ShipTo', 'DERIVED_TYPE', 27, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'shipTo.street', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 28, 'NVARCHAR', 60, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'shipTo.city', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 29, 'NVARCHAR', 40, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'items', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', 'SAMPLE', 'sample::sales.Header.items', 'ASSOCIATION', 30, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Header', 'openItems', 'ELEMENT', 'sample::sales.Header', '', 'FALSE', 'SAMPLE', 'sample::sales.Header.openItems', 'ASSOCIATION', 31, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- entity Item { key id; quantity; header : Association[1] to Header { id as headerId };
--   parent : Association[0..1] to Item { id as parentId }; }
('SAMPLE', 'sample::sales.Item', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 40, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Item', 'id', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 41, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.Item', 'quantity', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 42, 'INTEGER', NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Item', 'header', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', 'SAMPLE', 'sample::sales.Item.header', 'ASSOCIATION', 43, NULL, NULL, NULL, 'FALSE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Item', 'header.id', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 44, 'INTEGER', NULL, NULL, 'FALSE', 'FALSE', NULL, 'headerId'),
('SAMPLE', 'sample::sales.Item', 'parent', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', 'SAMPLE', 'sample::sales.Item.parent', 'ASSOCIATION', 45, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Item', 'parent.id', 'ELEMENT', 'sample::sales.Item', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 46, 'INTEGER', NULL, NULL, 'TRUE', 'FALSE', NULL, 'parentId'),
-- @Audit: { createdBy: 'admin' } entity Product { key id; name; }  entity Tag { key id; label; }
('SAMPLE', 'sample::sales.Product', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 50, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Product', 'id', 'ELEMENT', 'sample::sales.Product', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 51, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.Product', 'name', 'ELEMENT', 'sample::sales.Product', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 52, 'NVARCHAR', 80, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Tag', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 60, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.Tag', 'id', 'ELEMENT', 'sample::sales.Tag', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 61, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.Tag', 'label', 'ELEMENT', 'sample::sales.Tag', '', 'FALSE', NULL, 'sap.cds::String', 'PRIMITIVE_TYPE', 62, 'NVARCHAR', 30, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- link entity ProductTag { key product : Association to Product; key tag : Association to Tag; }
('SAMPLE', 'sample::sales.ProductTag', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 70, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.ProductTag', 'product', 'ELEMENT', 'sample::sales.ProductTag', '', 'FALSE', 'SAMPLE', 'sample::sales.ProductTag.product', 'ASSOCIATION', 71, NULL, NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.ProductTag', 'product.id', 'ELEMENT', 'sample::sales.ProductTag', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 72, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, 'productId'),
('SAMPLE', 'sample::sales.ProductTag', 'tag', 'ELEMENT', 'sample::sales.ProductTag', '', 'FALSE', 'SAMPLE', 'sample::sales.ProductTag.tag', 'ASSOCIATION', 73, NULL, NULL, NULL, 'FALSE', 'TRUE', NULL, NULL),
('SAMPLE', 'sample::sales.ProductTag', 'tag.id', 'ELEMENT', 'sample::sales.ProductTag', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 74, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, 'tagId'),
-- view OpenItems with parameters minQuantity : Integer as select from Item { id, quantity }
('SAMPLE', 'sample::sales.OpenItems', '', 'VIEW', '', '', 'FALSE', NULL, NULL, NULL, 80, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.OpenItems', 'minQuantity', 'PARAMETER', 'sample::sales.OpenItems', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 81, 'INTEGER', NULL, NULL, 'TRUE', 'FALSE', NULL, 'IN'),
('SAMPLE', 'sample::sales.OpenItems', 'id', 'ELEMENT', 'sample::sales.OpenItems', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 82, 'INTEGER', NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'sample::sales.OpenItems', 'quantity', 'ELEMENT', 'sample::sales.OpenItems', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 83, 'INTEGER', NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
-- a second namespace: context other::misc { entity Memo { key id : Integer; } }
('SAMPLE', 'other::misc', '', 'CONTEXT', '', '', 'FALSE', NULL, NULL, NULL, 90, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'other::misc.Memo', '', 'ENTITY', '', '', 'FALSE', NULL, NULL, NULL, 91, NULL, NULL, NULL, 'TRUE', 'FALSE', NULL, NULL),
('SAMPLE', 'other::misc.Memo', 'id', 'ELEMENT', 'other::misc.Memo', '', 'FALSE', NULL, 'sap.cds::Integer', 'PRIMITIVE_TYPE', 92, 'INTEGER', NULL, NULL, 'FALSE', 'TRUE', NULL, NULL);

INSERT INTO SYS.CDS_ASSOCIATIONS VALUES
('SAMPLE', 'sample::sales.Header.items', 'SAMPLE', 'sample::sales.Item', 'FOREIGN_KEY_IMPLICIT', 0, -1, NULL),
('SAMPLE', 'sample::sales.Header.openItems', 'SAMPLE', 'sample::sales.Item', 'UNMANAGED', 0, -1, 'openItems.header.id = id AND openItems.quantity > 0'),
('SAMPLE', 'sample::sales.Item.header', 'SAMPLE', 'sample::sales.Header', 'FOREIGN_KEY_EXPLICIT', 1, 1, NULL),
('SAMPLE', 'sample::sales.Item.parent', 'SAMPLE', 'sample::sales.Item', 'FOREIGN_KEY_IMPLICIT', 0, 1, NULL),
('SAMPLE', 'sample::sales.ProductTag.product', 'SAMPLE', 'sample::sales.Product', 'FOREIGN_KEY_IMPLICIT', 1, 1, NULL),
('SAMPLE', 'sample::sales.ProductTag.tag', 'SAMPLE', 'sample::sales.Tag', 'FOREIGN_KEY_IMPLICIT', 1, 1, NULL);

INSERT INTO SYS.CDS_ANNOTATION_VALUES VALUES
('SAMPLE', 'sample::sales.Header', '', 'SAMPLE', 'sample::Label', 'Sales order header'),
('SAMPLE', 'sample::sales.Header', 'note', 'SAMPLE', 'sample::Label', 'Free text'),
('SAMPLE', 'sample::sales.Product', '', 'SAMPLE', 'sample::Audit', '{ createdBy: ''admin'' }');
