/*
 * Tests the shared repository behaviour through GroupRepository on b_usergroup, which is emptied
 * before each test. Inserts keep only real columns and stamp the creator, updates stamp the editor
 * and leave the key alone, paged queries report a total, and lookups with no match answer an empty
 * map.
 */
package com.peldevia.common.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevia.ApiTestSupport;
import com.peldevia.console.repository.admin.GroupRepository;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.smartframework.common.ExArrayList;
import org.springframework.beans.factory.annotation.Autowired;

/** The rules of the repository base that every job rests on, on b_usergroup. */
class DataRepositoryJDBCTest extends ApiTestSupport {

	@Autowired
	private GroupRepository repository;

	@BeforeEach
	void clean() {
		jdbc.update("delete from b_usergroup");
	}

	/**
	 * pageIndex and ajaxDept are not columns of b_usergroup and must be dropped by doInsert; the
	 * generated key is cast to Long.
	 */
	private Long insert(String groupName) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("GROUPNAME", groupName);
		row.put("pageIndex", "1");
		row.put("ajaxDept", "not a column");
		return (Long) repository.doInsert(row);
	}

	@Test
	void insertWritesOnlyColumnsAndFillsCreated() {
		// The name set here is what the insert writes to CREATEDBY.
		repository.setLoginUserId("tester");
		Long id = insert("g1");
		Map row = repository.findById(id);
		// Column names are read back in differing case, so the returned map must match keys
		// without regard to case.
		assertEquals("g1", row.get("groupname"));
		assertEquals("tester", row.get("CREATEDBY"));
		assertNotNull(row.get("created"));
	}

	@Test
	void updateFillsUpdatedAndKeepsTheKey() {
		repository.setLoginUserId("editor");
		Long id = insert("g1");
		Map<String, Object> change = new HashMap<String, Object>();
		change.put("groupName", "g2");
		// userGroupId in the change is ignored, since the row is still found under the original id
		// afterwards.
		change.put("userGroupId", 999);
		assertEquals(1, repository.doUpdate(id, change));
		Map row = repository.findById(id);
		assertEquals("g2", row.get("groupName"));
		assertEquals("editor", row.get("updatedBy"));
		// An empty change updates nothing and answers 0.
		assertEquals(0, repository.doUpdate(id, new HashMap<String, Object>()));
	}

	@Test
	void pagedQueryCarriesTheTotal() {
		for (int i = 0; i < 5; i++) {
			insert("g" + i);
		}
		// Page 2 of size 2 over g0 to g4 starts at g2, while the total still counts all five
		// matches.
		ExArrayList page = repository.queryDataByPage("select * from b_usergroup where groupName like ? order by groupName", 2, 2, "g%");
		assertEquals(5, page.getTotal());
		assertEquals(2, page.size());
		assertEquals("g2", ((Map) page.get(0)).get("groupName"));
	}

	@Test
	void noRowGivesAnEmptyMap() {
		assertTrue(repository.findOneBySQL("select * from b_usergroup where userGroupId = ?", -1).isEmpty());
		// A null argument list is accepted, and an empty table gives an empty map.
		assertTrue(repository.findOneBySQL("select * from b_usergroup", null).isEmpty());
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("usergroupid", -1);
		assertTrue(repository.findOne(query).isEmpty());
	}
}
