/*
 * Renders a data repository class for one table from a Velocity classpath template into a .java
 * file, which buildSource can compile afterwards. genSource reads bean, table, key and package
 * from a metadata map, writes the file under the root folder, and stores the repository class name
 * and package back into that map, so a following BizServiceCodegen.genSource call on the same map
 * can point the service at this repository. buildSource compiles the path left in sourceFilePath.
 */
package com.peldevia.console.service.codegen;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.Map;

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

/**
 * Simple java data repository codegen utils class.
 * <p>
 */
public class RepositoryCodegen {
    protected Logger log = LoggerFactory.getLogger(getClass());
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

    public String getRootFolderPath() {
        if(rootFolderPath==null){
            // Falls back to the classpath root of the loader holding Velocity's classes and caches
            // it.
            rootFolderPath = RuntimeConstants.class.getClassLoader().getResource("").getFile();
        }
        return rootFolderPath;
    }
    public boolean genSource(Map metaData) {
        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ve.init();
        VelocityContext ctx = new VelocityContext();
        // beanName user gives bean userRepository and class UserRepository.
        String beanName = (String)metaData.get("beanName")+"Repository";
        String tableName = (String)metaData.get("tableName");
        String tablePK = (String)metaData.get("tablePK");
        String packageName = (String)metaData.get("packageName");
        String className = StringUtils.capitalize(beanName);
        // The map must be mutable; these two keys are what the service generator reads, so this
        // generator runs first on a shared map.
        metaData.put("repositoryClassName",className);
        metaData.put("repositoryPackage",packageName);
        // gen Repository
        Template repositoryTpl = ve.getTemplate("/templates/codegen/DataRepository.vm");

        ctx.put("packageName", packageName);
        ctx.put("beanName", beanName);
        ctx.put("className", className);
        ctx.put("tableName", tableName);
        ctx.put("tablePK", tablePK);


        // Package com.acme.repository puts the file at
        // root/com/acme/repository/UserRepository.java, replacing any earlier one.
        String filePath = getRootFolderPath() + "/" +packageName.replaceAll("\\.", "/");
        ExFolderUtils.isExists(filePath);
        sourceFilePath = filePath +"/" + className+".java";
        merge(repositoryTpl, ctx,sourceFilePath);

        return true;
    }


    protected void merge(Template template, VelocityContext ctx, String path) {
        log.info(path);

        PrintWriter writer = null;
        try {
            // Creates or truncates the file; an unwritable path becomes UncheckedIOException, and
            // the writer is closed in finally.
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
        // True only when the system compiler exits with 0; a runtime without a compiler yields
        // null here.
        int flag = compiler.run(null, null, null, sourceFilePath);
        if(flag ==0){
            return true;
        }else{
            return false;
        }
    }

}
