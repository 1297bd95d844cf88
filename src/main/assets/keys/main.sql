-- The "main" key: a small made-up key of five creatures. DatabaseHelper runs this script,
-- statement by statement, when it creates the key's database.
CREATE TABLE feature (id INTEGER PRIMARY KEY, name TEXT, feature_type INTEGER, group_id INTEGER);
CREATE TABLE state (id INTEGER PRIMARY KEY, name TEXT, feature_id INTEGER);
CREATE TABLE entity (id INTEGER PRIMARY KEY, name TEXT, entity_type INTEGER, parent_id INTEGER,
    fact_sheet_path TEXT);
CREATE TABLE normal_score (id INTEGER PRIMARY KEY, entity_id INTEGER, state_id INTEGER, value INTEGER);
CREATE TABLE numeric_score (id INTEGER PRIMARY KEY, entity_id INTEGER, feature_id INTEGER, value INTEGER,
    normal_min REAL, normal_max REAL, outside_min REAL, outside_max REAL);
CREATE TABLE dependency_score (id INTEGER PRIMARY KEY, state_id INTEGER, feature_id INTEGER,
    dependency_type INTEGER);
CREATE TABLE scoping_score (id INTEGER PRIMARY KEY, feature_id INTEGER, entity_id INTEGER);
CREATE TABLE subset (id INTEGER PRIMARY KEY, name TEXT, uid TEXT, subset_type INTEGER);
CREATE TABLE subset_items (id INTEGER PRIMARY KEY, subset_id INTEGER, item_id INTEGER);

-- feature_type: 1 states, 2 numeric, 3 grouping
INSERT INTO feature (id, name, feature_type, group_id) VALUES
    (1, 'Appearance', 3, 0),
    (2, 'Colour', 1, 1),
    (3, 'Pattern', 1, 1),
    (4, 'Length (cm)', 2, 0),
    (5, 'Stripe width', 1, 1),
    (6, 'Spot size', 1, 0),
    (7, 'Wing shape', 1, 0);

INSERT INTO state (id, name, feature_id) VALUES
    (1, 'Red', 2), (2, 'Blue', 2), (3, 'Green', 2),
    (4, 'Plain', 3), (5, 'Striped', 3),
    (6, 'Narrow', 5), (7, 'Broad', 5),
    (8, 'Small', 6), (9, 'Large', 6),
    (10, 'Round', 7), (11, 'Pointed', 7);

-- entity_type: 1 entity, 2 grouping
INSERT INTO entity (id, name, entity_type, parent_id, fact_sheet_path) VALUES
    (1, 'Group A', 2, 0, 'group_a.html'),
    (2, 'Alpha', 1, 1, 'alpha.html'),
    (3, 'Beta', 1, 1, 'beta.html'),
    (4, 'Gamma', 1, 0, 'gamma.html'),
    (5, 'Delta', 1, 0, 'delta.html');

-- value: 1 normal, 2 outside, 4 uncertain, 8 missing, 16 none
INSERT INTO normal_score (entity_id, state_id, value) VALUES
    (2, 1, 1), (3, 2, 1), (4, 1, 2), (4, 3, 1), (5, 3, 4), (5, 2, 8), (2, 3, 16),
    (2, 4, 1), (3, 5, 1), (4, 5, 1), (5, 4, 1),
    (3, 6, 1), (4, 7, 1),
    (2, 8, 1), (4, 8, 1), (5, 9, 1),
    (2, 10, 1), (3, 11, 1), (4, 10, 1);

INSERT INTO numeric_score (entity_id, feature_id, value, normal_min, normal_max, outside_min, outside_max) VALUES
    (2, 4, 1, 10, 20, 8, 25),
    (3, 4, 1, 30, 40, 25, 45),
    (4, 4, 8, 15, 35, 12, 38),
    (5, 4, 4, 0, 0, 0, 0);

-- dependency_type: 1 negative (Plain holds Spot size back), 2 positive (Stripe width waits for Striped)
INSERT INTO dependency_score (state_id, feature_id, dependency_type) VALUES
    (4, 6, 1),
    (5, 5, 2);

-- Delta has no wings: it scopes out Wing shape
INSERT INTO scoping_score (feature_id, entity_id) VALUES (7, 5);

-- subset_type: 1 features, 2 entities
INSERT INTO subset (id, name, uid, subset_type) VALUES
    (1, 'Colour and pattern', 'colour-pattern', 1),
    (2, 'Group A', 'group-a', 2);

INSERT INTO subset_items (subset_id, item_id) VALUES
    (1, 1), (1, 2), (1, 3),
    (2, 1), (2, 2), (2, 3);
