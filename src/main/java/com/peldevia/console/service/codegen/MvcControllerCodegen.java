/*
 * Serves a codegen console under /api/codegen: index lists the tables and primary keys reachable
 * through the dataSource bean, and genCode renders repository, service and controller classes for
 * one table from Velocity classpath templates into package folders under a generation root. That
 * root comes from genCodePath and is cached under "rootPath" in cdmap, a synchronized map shared
 * across requests that also records basePackage and apiBaseUrl per generated table and is returned
 * to callers. resolveInRoot keeps every generated path inside the root. genSource and buildSource
 * repeat the single-file service generation of the standalone service generator.
 */
package com.peldevia.console.service.codegen;

import com.mysql.jdbc.MySQLConnection;
import com.peldevia.common.tools.ApplicationContextTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.smartframework.common.utils.ExFolderUtils;
import org.smartframework.common.utils.ExRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Simple java mvc controller codegen utils class.
 * <p>
 */
@RestController
@RequestMapping("/api/codegen")
public class MvcControllerCodegen {
    protected static Logger log = LoggerFactory.getLogger(MvcControllerCodegen.class);
    String rootFolderPath;

    //source path will be use later
    String sourceFilePath;
    public String getSourceFilePath() {
        return sourceFilePath;
    }
    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public void setRootFolderPath(String rootFolderPath) {
        this.rootFolderPath = rootFolderPath;
    }
    /**
     * Keys are "rootPath" and table names; field initializers run before the constructor body, so
     * the map exists when the constructor fills it.
     */
    Map cdmap = Collections.synchronizedMap(new HashMap());
    MvcControllerCodegen(){
        log.info("初始化 MvcControllerCodegen ");

        String rpath= null;
        try {
            // cdmap is still empty, so the path is derived from the class loader; if that throws,
            // null is stored and later genCodePath calls keep deriving it anew.
            rpath = genCodePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        log.info("初始化代码生成目录:"+rpath);

        cdmap.put("rootPath",rpath);


    }

    public String getRootFolderPath() {
        if(rootFolderPath==null){
            rootFolderPath = RuntimeConstants.class.getClassLoader().getResource("").getFile();
        }
        return rootFolderPath;
    }
    public boolean genSource(Map metaData) {

        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ve.init();
        // gen Service

        Template serviceTpl = ve.getTemplate("/templates/codegen/BizService.vm");
        VelocityContext ctx = new VelocityContext();

        String packageName = (String)metaData.get("packageName");
        // Same derivation as the standalone service generator: package com.acme.repository and
        // bean user give com.acme.service and root/com/acme/service/UserService.java.
        packageName = packageName.replace("repository","service");
        String beanName = (String)metaData.get("beanName")+"Service";
        String className = StringUtils.capitalize(beanName);
        String repositoryClassName = (String)metaData.get("repositoryClassName");
        String repositoryPackage = (String)metaData.get("repositoryPackage");
        ctx.put("packageName", packageName);
        ctx.put("beanName", beanName);
        ctx.put("className", className);
        ctx.put("repositoryClassName", repositoryClassName);
        ctx.put("repositoryPackage", repositoryPackage);

        String filePath = getRootFolderPath()+"/" +packageName.replaceAll("\\.", "/");
        ExFolderUtils.isExists(filePath);
        sourceFilePath = filePath +"/"+className+".java";
        merge(serviceTpl, ctx, sourceFilePath);
        return true;
    }

    protected static void merge(Template template, VelocityContext ctx, String path)  {
        log.info(path);

        PrintWriter writer = null;
        try {
            // Creates or truncates the target; an unwritable path becomes UncheckedIOException,
            // which genCode reports through its catch.
            writer = new PrintWriter(path);
            template.merge(ctx, writer);
            writer.flush();
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }finally {
            if (writer != null) {
                writer.close();
            }
        }

    }

    public boolean buildSource(){
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // True only on compiler exit code 0; getSystemJavaCompiler returns null on a runtime
        // without a compiler.
        int flag = compiler.run(null, null, null, sourceFilePath);
        if(flag ==0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Hands the folder to ExFolderUtils.isExists and returns true unless that call throws.
     */
    static boolean  createPackage(String packagePath){
        ExFolderUtils.isExists(packagePath);
        return true;
    }

    private static String resolveInRoot(String rootPath, String relativePath) throws IOException {
        // Both paths are canonicalized, so ".." segments and symbolic links are resolved before
        // the test; Path.startsWith compares whole name elements, so root /gen does not admit
        // /generated.
        File base = new File(rootPath).getCanonicalFile();
        // File(parent, child) treats a child that starts with a slash as relative, so
        // "/com/acme/repository" resolves to root/com/acme/repository.
        File target = new File(base, relativePath).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IllegalArgumentException("Path is outside the code generation folder: " + relativePath);
        }
        return target.getPath();
    }

    /**
     * Returns the start offset of the count-th match of regex modelStr in str: "a/b/c", "/" and 2
     * give 3. With fewer matches than count, or count of zero or less, the last find fails and
     * start throws IllegalStateException.
     */
    private static int getFromIndex(String str, String modelStr, Integer count) {
        Matcher slashMatcher = Pattern.compile(modelStr).matcher(str);
        int index = 0;
        while (slashMatcher.find()) {
            index++;
            if (index == count) {
                break;
            }
        }
        return slashMatcher.start();
    }

    /**
     * Drops the part before the first underscore and camel-cases the rest: t_user_role gives
     * userRole, t_user gives user, and a name without underscores comes back unchanged.
     */
    static String dealTableName(String tableName){
        String re = "";
        String words[] = tableName.split("_");
        if(words.length > 2){

            re = words[1];
            for(int i= 2;i< words.length ;i++){
                re = re+StringUtils.capitalize(words[i]);
            }
        }else if(words.length ==2){
            re = words[1];
        }else {
            re = tableName;
        }
        return re;
    }

    /**
     * Returns "data", one map with table_name, remarks and pkName per table, plus the shared
     * cdmap; a failure adds "error" with the exception message while keeping rows already read.
     */
    @RequestMapping("/index")
    public Map index() {
        Map map = new HashMap();
        List<Map<String,Object>> re = new ArrayList<>();
        Connection conn = null;
        DataSource dataSource = ApplicationContextTools.getBean("dataSource",DataSource.class);
        try
        {

            // 1. 获取数据库连接
            conn = dataSource.getConnection();
            if(conn.isWrapperFor(MySQLConnection.class)) {
                // Unwraps to the native MySQL connection only to use INFORMATION_SCHEMA for metadata;
                // the pooled connection is the one closed, so it goes back to the pool
                conn.unwrap(MySQLConnection.class).setUseInformationSchema(true);
            }

            // 2. 获取数据库元数据
              log.info("数据库连接成功，准备返回库表信息！");
            DatabaseMetaData metaData = conn.getMetaData();

            String catalog = conn.getCatalog();
            // Catalog is the connection's current database and the user name serves as schema
            // pattern; "%" matches every name and only TABLE rows are listed, so views are left
            // out.
            ResultSet rs = metaData.getTables(catalog, metaData.getUserName(), "%", new String[]{"TABLE"});

            // 3. read result set.
            while(rs.next()){
                // 遍历查询
                String tableName = rs.getString("TABLE_NAME"); /* table name */
                String remarks = rs.getString("REMARKS"); /* table remarks */
                String pkName= "";
                Map tableInfo = new HashMap();
                // JDBC orders key columns by column name, so a composite key reads like
                // "id,tenant_id" and a table without one gets an empty pkName.
                ResultSet primaryKeyResultSet = metaData.getPrimaryKeys(catalog, metaData.getUserName(), tableName);
                while (primaryKeyResultSet.next()) {
                    // 遍历主键数据集
                    if("".equals(pkName)){
                        pkName = primaryKeyResultSet.getString("COLUMN_NAME");
                    }else{
                        pkName += ","+ primaryKeyResultSet.getString("COLUMN_NAME");
                    }

                }

                tableInfo.put("table_name",tableName);
                tableInfo.put("remarks",remarks);
                tableInfo.put("pkName",pkName);
                re.add(tableInfo);

                primaryKeyResultSet.close();
            }
            rs.close();

            // 4. close connection.
            conn.close();
        }catch(Exception e){
            map.put("error",e.getMessage());
            e.printStackTrace();
        }finally{
            // finally block used to close resources
            try{
                // Runs after an exception too; on the normal path the connection is already
                // closed, and JDBC treats a second close as a no-op.
                if(conn!=null)
                    conn.close();
                log.info("数据库连接已关闭！");
            }catch(Exception se){
                se.printStackTrace();
            }
        }
        map.put("data",re);

        try {
            genCodePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("cdmap",cdmap);
        return map;
    }

    /**
     * Returns the cached root when cdmap holds a nonblank "rootPath"; otherwise takes the parent
     * of the classpath root, so /opt/app/target/classes/ becomes /opt/app/target, and decodes URL
     * escapes such as %20. The derived value is not stored here.
     */
    public String genCodePath() throws Exception {
        String re = "";
        if(cdmap.get("rootPath")!=null && (! StringUtils.isBlank(cdmap.get("rootPath").toString()))){
            re = cdmap.get("rootPath").toString();
        } else {
            //如果cdmap.rootPath不存在就去动态获取一下
            //项目根目录
            String rootPath = Thread.currentThread().getContextClassLoader().getResource("").getPath();
            //返回不含"/"在末尾的子串 /D:/project/1.0.0.SNAPSHOT/classes/
            rootPath = rootPath.substring(0, rootPath.length() - 1);
            //项目父目录
            rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
            re = URLDecoder.decode(rootPath,"utf-8");
        }
        return re;
    }
    /**
     * Reads tableName, tablePK, basePackage, repositoryName, repositoryPackage, serviceName,
     * servicePackage, controllerName, controllerPackage and apiUrl; a missing one fails at
     * toString. Files written before a failure remain, and success returns the shared cdmap
     * itself.
     */
    @RequestMapping("/genCode")
    public Map genCode(HttpServletRequest request) {
        Map paramMap = null;
        Map re = new HashMap();
        try {
            paramMap = ExRequestUtils.buildParametersMap(request);
            String tableName = paramMap.get("tableName").toString();
            String tablePK = paramMap.get("tablePK").toString();
            // An empty key becomes the literal "1" for the repository template.
            if("".equals(tablePK)){tablePK="1";}
            String basePackage =  paramMap.get("basePackage").toString();
            // basePackage com.acme gives /com/acme; folders follow basePackage, while the package
            // declarations inside the files come from the separate *Package parameters.
            String packagePath ="/"+ basePackage.replace(".","/") ;

            String rootPath = genCodePath();

            VelocityEngine ve = new VelocityEngine();
            ve.setProperty("resource.loader", "classpath");
            ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
            ve.init();

            //* gen Repository  */

                String classNameRepository = paramMap.get("repositoryName").toString();
                String beanNameRepository = StringUtils.uncapitalize(classNameRepository);
                // 填写数据后需要合并返回
                VelocityContext repositoryCtx = new VelocityContext();
                repositoryCtx.put("beanName", beanNameRepository);
                repositoryCtx.put("tableName", tableName);
                repositoryCtx.put("tablePK", tablePK);
                repositoryCtx.put("className", classNameRepository);
                repositoryCtx.put("packageName", paramMap.get("repositoryPackage").toString());
                System.out.println("当前表：" +tableName +"      主键:"+tablePK);
                //Repository Template
                Template  repositoryTpl= ve.getTemplate("/templates/codegen/DataRepository.vm");
                // A class name or package containing ".." that leaves the root raises
                // IllegalArgumentException here, before that layer's file is written.
                createPackage(resolveInRoot(rootPath, packagePath+"/repository"));
                merge(repositoryTpl,repositoryCtx,resolveInRoot(rootPath, packagePath+"/repository/" + classNameRepository + ".java"));

            //* gen Service */
                String classNameService = paramMap.get("serviceName").toString();
                String beanNameService = StringUtils.uncapitalize(classNameService);
                VelocityContext  serviceCtx = new VelocityContext();
                // The service imports its repository from basePackage plus ".repository", matching
                // the folder above rather than the repositoryPackage parameter.
                serviceCtx.put("repositoryPackage", basePackage+".repository");
                serviceCtx.put("repositoryClassName", classNameRepository);

                serviceCtx.put("beanName", beanNameService);
                serviceCtx.put("className", classNameService);
                serviceCtx.put("packageName", paramMap.get("servicePackage").toString());
                Template  serviceTpl= ve.getTemplate("/templates/codegen/BizService.vm");
                createPackage(resolveInRoot(rootPath, packagePath+"/service"));
                merge(serviceTpl,serviceCtx,resolveInRoot(rootPath, packagePath + "/service/" + classNameService + ".java"));

            //* gen Mvc Controller */

                String classNameController = paramMap.get("controllerName").toString();
                String apiBaseUrl = paramMap.get("apiUrl").toString();
                VelocityContext  controllerCtx = new VelocityContext();
                // The controller likewise refers to basePackage plus ".service" and the class
                // named by serviceName.
                controllerCtx.put("serviceClassPackage", basePackage+".service");
                controllerCtx.put("serviceClassName", classNameService);
                controllerCtx.put("apiBaseUrl", apiBaseUrl);
                controllerCtx.put("className", classNameController);
                controllerCtx.put("packageName", paramMap.get("controllerPackage").toString());
                Template  controllerTpl= ve.getTemplate("/templates/codegen/MvcController.vm");
                createPackage(resolveInRoot(rootPath, packagePath+"/controller"));
                merge(controllerTpl,controllerCtx,resolveInRoot(rootPath, packagePath + "/controller/" + classNameController + ".java"));
                Map genInfo = new HashMap();
                genInfo.put("basePackage",basePackage);
                genInfo.put("apiBaseUrl",apiBaseUrl);
                // the root path keeps its key: a table of that name does not replace it
                if(!"rootPath".equals(tableName)){
                    // Generating the same table again replaces its entry.
                    cdmap.put(tableName,genInfo);
                }

        }catch(Exception e){

            // On failure the caller gets a fresh map holding only "error", not cdmap.
            re.put("error",e.getMessage());
            e.printStackTrace();
            return re;

        }
        return cdmap;
    }

}
