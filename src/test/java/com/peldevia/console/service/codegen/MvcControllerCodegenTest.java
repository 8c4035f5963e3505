/*
 * Tests the code generator endpoints under /api/codegen. index lists a new table with its comment
 * and primary key, and leaves the pool's active connection count where it was. genCode writes
 * repository, service and controller sources that javac compiles against the test class path.
 * genSource, called without Spring, writes a service class from metadata, and a genCode call
 * missing most of its parameters is answered with an error field.
 */
package com.peldevia.console.service.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldevia.ApiTestSupport;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.HikariPoolMXBean;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** The code generator: the table listing, genCode writing sources that compile, and genSource. */
class MvcControllerCodegenTest extends ApiTestSupport {

	/**
	 * Injected so the Hikari pool can be read; the cast expects the application's DataSource to be
	 * a HikariDataSource.
	 */
	@Autowired
	private DataSource dataSource;

	@Test
	void indexListsTablesWithRemarksAndKeys() {
		// Dropping first lets the test run again on a database where the table was left behind.
		jdbc.execute("drop table if exists t_codegen_demo");
		jdbc.execute("create table t_codegen_demo (demo_id int not null auto_increment primary key, name varchar(64)) comment='演示表'");
		HikariPoolMXBean pool = ((HikariDataSource) dataSource).getHikariPoolMXBean();
		// The active count is taken before the call. An equal count afterwards shows the listing
		// returned every connection it borrowed.
		int active = pool.getActiveConnections();
		JSONObject demo = get("/api/codegen/index").getJSONArray("data").stream().map(JSONObject.class::cast)
				.filter(table -> "t_codegen_demo".equals(table.getString("table_name"))).findFirst().get();
		assertEquals("演示表", demo.getString("remarks"));
		assertEquals("demo_id", demo.getString("pkName"));
		assertEquals(active, pool.getActiveConnections());
	}

	@Test
	void genCodeWritesSourcesThatCompile() throws Exception {
		// Pairs of name and value, so index 1 holds tableName's value, at first the string
		// "rootPath". The first POST sends that value and its answer is not checked. Index 1 is
		// then set to the real table.
		Object[] demo = { "tableName", "rootPath", "tablePK", "demo_id", "basePackage", "com.example.demo", "repositoryName", "DemoRepository",
				"repositoryPackage", "com.example.demo.repository", "serviceName", "DemoService", "servicePackage", "com.example.demo.service",
				"controllerName", "DemoController", "controllerPackage", "com.example.demo.controller", "apiUrl", "/api/rest/demo" };
		form(HttpMethod.POST, "/api/codegen/genCode", demo);
		demo[1] = "t_codegen_demo";
		JSONObject answer = form(HttpMethod.POST, "/api/codegen/genCode", demo);
		// The answer is keyed by table name and also gives rootPath, the folder under which
		// sources are written in package directories.
		assertEquals("/api/rest/demo", answer.getJSONObject("t_codegen_demo").getString("apiBaseUrl"));
		File root = new File(answer.getString("rootPath"), "com/example/demo");
		File repository = new File(root, "repository/DemoRepository.java");
		// The generated repository names its table in a masterTable assignment.
		assertTrue(new String(Files.readAllBytes(repository.toPath()), "UTF-8").contains("masterTable = \"t_codegen_demo\";"));

		File classes = Files.createTempDirectory("codegen").toFile();
		// The compiler is run on the test's own class path so the framework types the sources use
		// resolve. Here result 0 means all three files compiled, and the controller's class file
		// under the temp folder confirms the output.
		int result = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-classpath", System.getProperty("java.class.path"),
				"-d", classes.getPath(), repository.getPath(), new File(root, "service/DemoService.java").getPath(),
				new File(root, "controller/DemoController.java").getPath());
		assertEquals(0, result);
		assertTrue(new File(classes, "com/example/demo/controller/DemoController.class").isFile());
	}

	@Test
	void genSourceWritesAServiceFromTheServiceTemplate() throws Exception {
		// genSource is driven directly, with rootFolderPath set first so the file goes to a temp
		// folder; getSourceFilePath then gives the file it wrote.
		MvcControllerCodegen codegen = new MvcControllerCodegen();
		codegen.setRootFolderPath(Files.createTempDirectory("gensource").toString());
		Map<String, String> metaData = new HashMap<String, String>();
		metaData.put("packageName", "com.example.gen.repository");
		metaData.put("beanName", "demo");
		metaData.put("repositoryClassName", "DemoRepository");
		metaData.put("repositoryPackage", "com.example.gen.repository");
		assertTrue(codegen.genSource(metaData));
		String source = new String(Files.readAllBytes(new File(codegen.getSourceFilePath()).toPath()), "UTF-8");
		// With beanName demo the source declares DemoService implementing BizService. The whole
		// source is the failure message, so a mismatch prints what was generated.
		assertTrue(source.contains("public class DemoService implements BizService"), source);
	}

	@Test
	void missingParameterIsAnsweredAsAnError() {
		// With only tableName sent, the answer holds an error field instead of the call failing.
		assertNotNull(form(HttpMethod.POST, "/api/codegen/genCode", "tableName", "t_codegen_demo").getString("error"));
	}
}
