-- Rows of the sample data folder that SampleData makes for the tests and the start command, run
-- on a database made from src/main/resources/schema.sql. The tools rebuild TreeStructureChecks
-- from TreeDetails.StructureChecksId, link the parks in park_trees from the shapes and blank the
-- guids (TreeDetails.TreeGuid stays).

-- Ids as R.integer.lang_english_id, lang_afrikaans_id and lang_scientific_id say.
INSERT INTO Languages (LanguageID, LanguageDescription, "Primary", LanguageGuid) VALUES
    (1, 'English', 1, 'lang-en'),
    (2, 'Afrikaans', 1, 'lang-af'),
    (3, 'Scientific', 0, 'lang-sc');

INSERT INTO Family (FamId, FamGuid, FamName) VALUES
    (1, 'fam-fabaceae', 'Fabaceae'),
    (2, 'fam-proteaceae', 'Proteaceae');

-- Images: OBB TreeImages/treeimg_<id>; sounds: OBB TreeSounds/treesnd_<id>; StructureChecksId:
-- the answers of the key below that each tree has (leaves simple or compound; thorns straight,
-- hooked or none), so that smart search tells every tree apart.
INSERT INTO TreeDetails (TreeId, TreeGuid, ScientificName, FamId, FamGuid, Poisonous, Endangered,
        Images, IconImageId, sounds, StructureChecksId, HotSpotGuid, IconImageGuid,
        StructureChecksGuid, StructureChecksFullGuid, StructureChecksFullId) VALUES
    (1, 'tree-karroo', 'Vachellia karroo', 1, 'fam-fabaceae', 0, 0,
        '1~Bark|2~Leaves and thorns', 1, '1~Wind in the branches', '12|21', 'hs-1', 'img-1',
        'chk-1', 'chkfull-1', '10|12|20|21'),
    (2, 'tree-protea', 'Protea cynaroides', 2, 'fam-proteaceae', 0, 1,
        '3~Flower head', 3, NULL, '11|23', 'hs-2', 'img-3', 'chk-2', 'chkfull-2', '10|11|20|23'),
    (3, 'tree-tortilis', 'Vachellia tortilis', 1, 'fam-fabaceae', 1, 0,
        '4~Crown|5~Pods', 4, NULL, '12|22', 'hs-3', 'img-4', 'chk-3', 'chkfull-3', '10|12|20|22');

-- A primary name per tree in each language (the scientific language holds the scientific name),
-- and one more English name.
INSERT INTO CommonNames (TreeId, TreeGuid, CommonName, PrimaryName, LanguageId, LanguageGuid) VALUES
    (1, 'tree-karroo', 'Sweet thorn', 1, 1, 'lang-en'),
    (1, 'tree-karroo', 'Karoo thorn', 0, 1, 'lang-en'),
    (1, 'tree-karroo', 'Soetdoring', 1, 2, 'lang-af'),
    (1, 'tree-karroo', 'Vachellia karroo', 1, 3, 'lang-sc'),
    (2, 'tree-protea', 'King protea', 1, 1, 'lang-en'),
    (2, 'tree-protea', 'Koningsprotea', 1, 2, 'lang-af'),
    (2, 'tree-protea', 'Protea cynaroides', 1, 3, 'lang-sc'),
    (3, 'tree-tortilis', 'Umbrella thorn', 1, 1, 'lang-en'),
    (3, 'tree-tortilis', 'Haak-en-steek', 1, 2, 'lang-af'),
    (3, 'tree-tortilis', 'Vachellia tortilis', 1, 3, 'lang-sc');

-- Shapes: ParkShapeFile/park_<ParkID>.geo; ShapeFilePackager fills park_trees from them.
INSERT INTO Parks (ParkID, ParkGUID, ParkDescription, Province) VALUES
    (1, 'park-kruger', 'Kruger National Park', 'Mpumalanga'),
    (2, 'park-tablemountain', 'Table Mountain National Park', 'Western Cape');

-- The identification key: two questions with their answers, and a question no tree has, which
-- the tools prune. Question 10 has the info hotspot InfoHotSpot/ihs_1.html; the answers have
-- structure images StructureImage/str_<StructureID>. Thorns is also a group-by choice of the tree
-- lists (IsGroupCategory).
INSERT INTO Structure (StructureID, ParentID, StructureGUID, ParentGUID, JumpID, JumpGUID,
        HotspotID, HotspotGUID, FullPathGuid, Description, Status, Sequence, Searchable, Required,
        SizeCategory, Question, QuestionDescription, Jump, CategoryAttribute, IsGroupCategory) VALUES
    (10, 0, 'st-leaves', '', 0, '', 1, 'hs-leaves', 'st-leaves', 'Leaves', 1, 1, 1, 0, 0, 1,
        'What kind of leaves does it have?', 0, 0, 0),
    (11, 10, 'st-simple', 'st-leaves', 0, '', 0, '', 'st-leaves/st-simple', 'Simple', 1, 1, 1, 0,
        0, 0, NULL, 0, 0, 0),
    (12, 10, 'st-compound', 'st-leaves', 0, '', 0, '', 'st-leaves/st-compound', 'Compound', 1, 2,
        1, 0, 0, 0, NULL, 0, 0, 0),
    (20, 0, 'st-thorns', '', 0, '', 0, '', 'st-thorns', 'Thorns', 1, 2, 1, 0, 0, 1,
        'What thorns does it have?', 0, 0, 1),
    (21, 20, 'st-straight', 'st-thorns', 0, '', 0, '', 'st-thorns/st-straight', 'Straight only', 1,
        1, 1, 0, 0, 0, NULL, 0, 0, 0),
    (22, 20, 'st-hooked', 'st-thorns', 0, '', 0, '', 'st-thorns/st-hooked', 'Hooked and straight', 1,
        2, 1, 0, 0, 0, NULL, 0, 0, 0),
    (23, 20, 'st-none', 'st-thorns', 0, '', 0, '', 'st-thorns/st-none', 'None', 1, 3, 1, 0, 0, 0,
        NULL, 0, 0, 0),
    (30, 0, 'st-bark', '', 0, '', 0, '', 'st-bark', 'Bark', 1, 3, 1, 0, 0, 1,
        'What is the bark like?', 0, 0, 0),
    (31, 30, 'st-bark-smooth', 'st-bark', 0, '', 0, '', 'st-bark/st-bark-smooth', 'Smooth', 1, 1, 1,
        0, 0, 0, NULL, 0, 0, 0);

-- The tree texts link these as /glossary/<GlossId>.
INSERT INTO Glossary (GlossId, GlossaryTitle, GlossaryText, StructureID, InfoHotspotID) VALUES
    (1, 'Leaflet', '<p>One of the parts of a compound leaf.</p>', 12, 0),
    (2, 'Thorn', '<p>A sharp, pointed, woody outgrowth of a stem.</p>', 21, 0),
    (3, 'Bract', '<p>A leaf-like part below a flower or flower head.</p>', 0, 0);

INSERT INTO InfoHotspots (GUID, InfoContent) VALUES
    ('hs-leaves', '<p>Simple leaves have one blade; compound leaves have leaflets.</p>');
