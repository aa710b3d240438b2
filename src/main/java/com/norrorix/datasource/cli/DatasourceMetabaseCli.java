/*
 * Fetches datasource metadata in one of two ways: inside the current JVM, by reflectively calling
 * methods on the command object held by the base class, or, when localJvm is false, by calling
 * startJvm with an action name and reading back the result file that FetchAction.getTempIdFile
 * names for that action and this instance's id. For the startJvm path, appedParm writes the
 * connection info into a new temp file and adds -url, -action, -output and -homepath arguments to
 * the list it is given.
 */
package com.norrorix.datasource.cli;

import com.norrorix.mcdatasource.api.model.CustomMutableSchema;
import com.norrorix.mcdatasource.api.model.FetchAction;
import com.norrorix.mcdatasource.util.ResultUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.metamodel.schema.Schema;

public class DatasourceMetabaseCli extends DatasourceBaseCli{


    private Path outTempPath =null;
    /**
     * Generated once per instance, so every fetch on the same object passes the same -output value
     * and looks up its result under the same id.
     */
    private String id = UUID.randomUUID().toString();

    private static final String JAVAMAINNAME="com.norrorix.mcdatasource.cmd.DatasourceMetaCmdMain";

    /**
     * localJvm defaults to false here and in the overload that takes only Properties.
     */
    public DatasourceMetabaseCli(String type, String host, String db, String port, String user, String pass) throws Exception {
        super(type, host, db, port, user, pass, false);
    }

    public DatasourceMetabaseCli(String type, String host, String db, String port, String user, String pass, boolean localJvm) throws Exception {
        super(type, host, db, port, user, pass, localJvm);
    }

    public DatasourceMetabaseCli(String type, String host, String db, String port, String user, String pass, boolean localJvm, Properties advanced) throws Exception {
        super(type, host, db, port, user, pass, localJvm, advanced);
    }

    public DatasourceMetabaseCli(String type, String host, String db, String port, String user, String pass, Properties advanced) throws Exception {
        super(type, host, db, port, user, pass, false, advanced);
    }

    @Override
    public void appedParm(List<String> parm,String action){

        try {
            // Each call creates a new temp file and outTempPath keeps only the latest one; the
            // file starts empty, so APPEND writes the {"data":...} wrapper from its start.
            outTempPath = Files.createTempFile("", ".tmp");
            Files.write(outTempPath,("{\"data\":"+dataInfo+"}").getBytes(), StandardOpenOption.APPEND);
            parm.add(new StringBuffer("-url=").append(outTempPath).toString());
        } catch (IOException e) {
            // On an IOException the -url argument is left out, and the remaining arguments are
            // still added.
            e.printStackTrace();
        }

        // A null or empty action adds no -action argument.
        if(action != null && action.length()>0){
            parm.add("-action=" + action);
        }
        parm.add(new StringBuffer().append("-output=").append(id).toString());
        // Uses the MCDATASOURCE_HOME system property, falling back to the working directory.
        parm.add(new StringBuilder("-homepath=").append(System.getProperty("MCDATASOURCE_HOME",System.getProperty("user.dir"))).toString());
    }

    @Override
    public String getMT() {
        return JAVAMAINNAME;
    }

    /**
     * Returns the path of the result file, not its parsed content.
     */
    public String fetch() throws Exception {
        startJvm("fetchObjects");
        return  FetchAction.getTempIdFile("fetchObjects",id);
    }

    public List<String> fetchSchemas() throws Exception {
        if(localJvm){
            // The local branch calls getSchemas(String) on cmdObj directly, so no temp file or
            // -output id is involved.
            Method getSchemas = cmdClass.getMethod("getSchemas", String.class);
            return (List<String>)getSchemas.invoke(cmdObj,dataInfo);
        }else{
            startJvm("fetchSchemas");
            String resultPath= FetchAction.getTempIdFile("fetchSchemas",id);
            return ResultUtil.parseJson4SchemaList(resultPath);
        }
    }

    public List<CustomMutableSchema> fetchMetaModelFormat() throws Exception {

        if(localJvm){
            Method getObjects = cmdClass.getMethod("getObjects",String.class);
            List<Schema> objects =(List<Schema>) getObjects.invoke(cmdObj,dataInfo);
            List<CustomMutableSchema> res = new ArrayList<>();
            for (Schema object : objects) {
                // Each Schema must actually be a CustomMutableSchema, otherwise the cast throws
                // ClassCastException.
                res.add((CustomMutableSchema) object);
            }
            return res;
        }else{
            startJvm("fetchObjectsMetamodelFormat");
            String resultPath= FetchAction.getTempIdFile("fetchObjectsMetamodelFormat",id);
            return ResultUtil.parseJson4Metadata(resultPath);
        }
    }

    /**
     * Left empty; this subclass sets up no state of its own here.
     */
    @Override
    protected void init() {

    }


}
