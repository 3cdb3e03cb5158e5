-- Schema of the app's reference database: each table and column that the code's SQL reads.
--
-- A data folder's data.db (or dataSA.db / dataTB.db) is made from this file and filled with rows,
-- for example: sqlite3 data.db < schema.sql. The desktop tools in src/main/java/unnamed turn it
-- into the app's asset database (ObbBuilder writes <asset dir>/data.db). The app copies that asset
-- to files/thetreeapp.db and attaches it as USERDATA to files/dynamic.db (DatabaseConfigurator).
--
-- Two key generations are read: integer ids (TreeId, FamId, LanguageId, ParkId, StructureID), the
-- live path, and guids (TreeGuid, FamGuid, LanguageGuid, ParkGuid, StructureGUID), the older path.
-- The tools' setup SQL blanks every guid column except TreeDetails.TreeGuid and the TreeImage guids.

-- One row per tree species.
CREATE TABLE TreeDetails (
    TreeId INTEGER PRIMARY KEY,
    TreeGuid TEXT,
    ScientificName TEXT,
    FamId INTEGER,                 -- Family.FamId
    FamGuid TEXT,                  -- Family.FamGuid
    Poisonous INTEGER,             -- true when > 0
    Endangered INTEGER,            -- true when > 0
    TreeTextHTML TEXT,
    Images TEXT,                   -- image ids with captions: "123~Bark|456~Flower" (OBB TreeImages/treeimg_<id>)
    IconImageId INTEGER,           -- image id of the list icon, 0 for none
    sounds TEXT,                   -- sound ids with captions: "7~Call|8~Song" (OBB TreeSounds/treesnd_<id>)
    StructureChecksId TEXT,        -- Structure ids the tree has: "3|12|40" (source of TreeStructureChecks)
    ShapeFile TEXT,                -- distribution GeoJSON (older path)
    ShapeFileLight TEXT,           -- simplified distribution GeoJSON (older path)
    HotSpotGuid TEXT,
    IconImageGuid TEXT,
    StructureChecksGuid TEXT,
    StructureChecksFullGuid TEXT,
    StructureChecksFullId TEXT
);

CREATE TABLE Family (
    FamId INTEGER PRIMARY KEY,
    FamGuid TEXT,
    FamName TEXT
);

-- Names of a tree in each language; the scientific name is a name in the scientific language
-- (R.integer.lang_scientific_id).
CREATE TABLE CommonNames (
    TreeId INTEGER,                -- TreeDetails.TreeId (the guid path joins it to TreeDetails.TreeGuid)
    TreeGuid TEXT,
    CommonName TEXT,
    PrimaryName INTEGER,           -- 1 for the primary name of the tree in that language
    LanguageId INTEGER,            -- Languages.LanguageID
    LanguageGuid TEXT
);

CREATE TABLE Languages (
    LanguageID INTEGER PRIMARY KEY,
    LanguageDescription TEXT,
    "Primary" INTEGER,             -- true when > 0
    LanguageGuid TEXT
);

CREATE TABLE Glossary (
    GlossId INTEGER PRIMARY KEY,
    GlossaryTitle TEXT,
    GlossaryText TEXT,             -- HTML
    StructureID INTEGER,
    InfoHotspotID INTEGER
);

CREATE TABLE InfoHotspots (
    GUID TEXT,
    InfoContent TEXT               -- HTML
);

CREATE TABLE Parks (
    ParkID INTEGER PRIMARY KEY,
    ParkGUID TEXT,
    ParkDescription TEXT,
    Province TEXT,
    ShapeFile TEXT                 -- park GeoJSON (older path; the tools read ParkShapeFile/park_<ParkID>.geo)
);

-- Trees growing in each park; ShapeFilePackager refills it from the shapes.
CREATE TABLE park_trees (
    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    treeguid varchar(50),
    parkguid varchar(50),
    TreeId Integer,
    ParkId Integer,
    created_at datetime NOT NULL,
    updated_at datetime NOT NULL
);

CREATE TABLE TreeImage (
    ImageGuid TEXT,
    TreeGuid TEXT,                 -- TreeDetails.TreeGuid
    TreeImage BLOB,                -- JPEG
    Description TEXT,
    IconImage INTEGER              -- images sort by it, highest first
);

-- The identification key: a tree of questions and answers.
CREATE TABLE Structure (
    StructureID INTEGER PRIMARY KEY,
    ParentID INTEGER,              -- 0 for a top-level node
    StructureGUID TEXT,
    ParentGUID TEXT,
    JumpID INTEGER,
    JumpGUID TEXT,
    HotspotID INTEGER,             -- OBB InfoHotSpot/ihs_<HotspotID>.html, 0 for none
    HotspotGUID TEXT,
    FullPathGuid TEXT,
    Description TEXT,
    Status INTEGER,
    Sequence INTEGER,
    Searchable INTEGER,
    Required INTEGER,
    SizeCategory INTEGER,          -- true when > 0: the children are size limits
    Question INTEGER,              -- true when > 0
    QuestionDescription TEXT,
    ScientificDescription TEXT,
    SearchLineancy TEXT,
    ToolTip TEXT,
    Jump INTEGER,                  -- 0 none, 1 jump, 2 item jump
    SizeValue INTEGER,
    Unit TEXT,
    CategoryAttribute INTEGER,     -- true when > 0
    IsGroupCategory INTEGER,       -- true when > 0
    StructureImage BLOB
);

-- Which structure nodes each tree has; the tools rebuild it from TreeDetails.StructureChecksId.
CREATE TABLE TreeStructureChecks (
    TreeGUID String,
    StructureGUID String,
    TreeID INTEGER,
    StructureID INTEGER,
    FuzzyPercentage float
);

-- Map tiles (TilesService; the app reads its tiles from the OBB).
CREATE TABLE tiles (
    tilekey INTEGER,
    zoom INTEGER,
    row INTEGER,
    col INTEGER,
    image BLOB
);

-- The user's own data is not in this database: the app creates MyTree (sightings), Trip and Photo
-- in files/dynamic.db itself (SightingService.setupDatabase, TripService.upgradeTripSchema,
-- PhotoService.checkCreateTable).
