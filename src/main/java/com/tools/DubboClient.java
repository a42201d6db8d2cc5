/*
 * Calls Dubbo services by generic invocation, with every argument given as text. The constructor
 * turns a comma-separated registry list into registry configs, and each request call reuses them.
 * request builds a generic reference for the named interface, converts each {"type","data"} entry
 * through deal_request_param, and returns the provider's result as JSON text. deal_request_param
 * calls itself for list, set, collection and map entries, so nested values use the same entry
 * format. object2Json uses no instance state; it renders a local class as sample JSON, either the
 * constants of an enum or a default-built instance.
 */
package com.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.dubbo.config.ApplicationConfig;
import org.apache.dubbo.config.ReferenceConfig;
import org.apache.dubbo.config.RegistryConfig;
import org.apache.dubbo.config.utils.ReferenceConfigCache;
import org.apache.dubbo.rpc.service.GenericService;

public class DubboClient {

    /**
     * Application identity attached to every reference built by request; the constructor creates
     * it once with a fixed name.
     */
    private ApplicationConfig applicationConfig;
    /**
     * One RegistryConfig per comma-separated address given to the constructor, passed as a whole
     * to each reference.
     */
    private ArrayList registryConfigs;
    private String registryAddresses;
    private String protocol;
    /**
     * Service group; the literal text "null" means no group is set on the reference.
     */
    private String group;

    /**
     * Sample call: one method invoked with a String entry and an enum entry, with the JSON result
     * printed.
     */
    public static void main(String[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        DubboClient dubboClient = new DubboClient("zookeeper://registry.example:2181","dubbo","test");
        String result = dubboClient.request("com.ztjy.hms.server.facade.IRSchoolUserFacade","getUnauthorizedMenuSet","[{\"type\":\"java.lang.String\",\"data\":\"aBVUrlvBS9xvI028EtU\"},{\"type\":\"com.ztjy.authority.constants.SystemTypeEnum\",\"data\":\"APP_TEACHER\"}]");
        System.out.println(result);

    }
    public DubboClient(String registryAddresses, String protocol, String group){
        this.registryAddresses = registryAddresses;
        this.protocol = protocol;
        this.group = group;
        applicationConfig = new ApplicationConfig();
        applicationConfig.setName("szy_auto_test");
        List tmpRegistryAddresses = Arrays.asList(registryAddresses.split(","));
        registryConfigs = new ArrayList();
        for (int i=0 ; i<tmpRegistryAddresses.size(); i++){
            RegistryConfig registryConfig = new RegistryConfig();
            registryConfig.setAddress(tmpRegistryAddresses.get(i).toString());
            registryConfigs.add(registryConfig);
        }
        System.out.println("registries:"+registryAddresses);
        System.out.println("protocol:"+protocol);
    }

    /**
     * 根据JSONObject的type 实例化对应的class
     * @param param_json_object
     * @return
     */
    private Object deal_request_param(JSONObject param_json_object){
        // Turns one {"type":..., "data":...} entry into the Java value passed to the generic call.
        // A type name exactly equal to a primitive name other than char is parsed with the
        // wrapper's valueOf, and "[]" types become a List. Everything else falls through to the
        // java.lang and collection branches and then to class lookup. Reflection errors are
        // printed and leave the result null.
        String[] java_base_types = {"byte","short","int","long","double","float","boolean","char"};
        Object object = null;
        String type = param_json_object.getString("type");
        type = type.trim();
        // Each primitive name is checked as a substring of the type, and only an exact match is
        // converted, so "long" gives a Long while a longer name containing "long" is passed over.
        for (int i =0; i< java_base_types.length; i++){
            if (type.contains(java_base_types[i])){
                if (java_base_types[i].equals(type)){
                    if ("char".equals(type)){
                        // Character has no valueOf(String), so the text goes as it is and the
                        // provider's generic call turns a one-character text into the char.
                        return param_json_object.getString("data");
                    }
                    if ("int".equals(type)){
                        // The wrapper for int is Integer, not Int, so the name is rewritten before
                        // it is capitalised; for example "int" becomes "Integer", while "boolean"
                        // becomes "Boolean" directly.
                        type = "integer";
                    }
                    String wrapper_name = type.substring(0,1).toUpperCase() + type.substring(1,type.length());
                    Class paramClass = null;
                    try {
                        paramClass = Class.forName("java.lang." + wrapper_name);
                        Method method = paramClass.getMethod("valueOf", String.class);
                        // valueOf is static, so the receiver argument is ignored; for example type
                        // "int" with data "5" yields Integer 5, and bad text such as "x" throws
                        // inside valueOf, is printed, and leaves object null.
                        object = method.invoke(paramClass.getInterfaces(), String.valueOf(param_json_object.getString("data")));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }else if (type.contains("[]")){
                // Any type holding "[]" (for example "byte[]" once "byte" fails the exact match)
                // becomes a List, and its data must be an array of full {type,data} entries, each
                // converted recursively.
                List arrayList = new ArrayList();
                JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
                for (int j=0;j<param_list_data_json_array.size();j++){
                    arrayList.add(this.deal_request_param(param_list_data_json_array.getJSONObject(j)));
                }
                object = arrayList;
            }
            // A non-null result ends the method at once; while object is null the loop goes on to
            // the next primitive name.
            if (object != null){
                return object;
            }
        }
        // Only "java.lang.String" takes the data text as it is; any other java.lang name is loaded
        // and its static valueOf(String) is called, for example "java.lang.Long" with "12" gives
        // 12L.
        if (type.contains("java.lang")){
            if ("java.lang.String".equals(type)){
                object = param_json_object.getString("data");
            }
            else if (type.contains("[]")){
                List arrayList = new ArrayList();
                JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
                for (int i=0;i<param_list_data_json_array.size();i++){
                    arrayList.add(this.deal_request_param(param_list_data_json_array.getJSONObject(i)));
                }
                object = arrayList;
            }
            else {
                Class paramClass = null;
                try {
                    paramClass = Class.forName(type);
                    Method method = paramClass.getMethod("valueOf", String.class);
                    object = method.invoke(paramClass.getInterfaces(), String.valueOf(param_json_object.getString("data")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        else if ("java.util.List".equals(type)){
            // Like the array case, the data is an array of {type,data} entries converted one by
            // one, keeping their order.
            List arrayList = new ArrayList();
            JSONArray param_list_data_json_array = param_json_object.getJSONArray("data");
            for (int i=0;i<param_list_data_json_array.size();i++){
                arrayList.add(this.deal_request_param(param_list_data_json_array.getJSONObject(i)));
            }
            object = arrayList;
        }
        else if ("java.util.Set".equals(type)){
            // Equal converted values collapse into one element, and the iteration order of the
            // HashSet need not match the input order.
            Set hashSet = new HashSet();
            JSONArray param_set_data_json_array = param_json_object.getJSONArray("data");
            for (int i=0;i<param_set_data_json_array.size();i++){
                hashSet.add(this.deal_request_param(param_set_data_json_array.getJSONObject(i)));
            }
            object = hashSet;
        }
        else if ("java.util.Collection".equals(type)){
            // Built as an ArrayList, so order and duplicates are kept.
            Collection collection = new ArrayList();
            JSONArray param_collection_data_json_array = param_json_object.getJSONArray("data");
            for (int i=0;i<param_collection_data_json_array.size();i++){
                collection.add(this.deal_request_param(param_collection_data_json_array.getJSONObject(i)));
            }
            object = collection;
        }
        else if ("java.util.Map".equals(type)){
            // Data is an array of pairs, each a two-element array of key entry then value entry;
            // for example [[{"type":"java.lang.String","data":"a"},{"type":"int","data":"1"}]]
            // gives {"a"=1}, and a repeated key keeps the later value.
            Map map = new HashMap();
            JSONArray param_map_data_json_array = param_json_object.getJSONArray("data");
            for (int i=0;i<param_map_data_json_array.size();i++){
                JSONArray tmp_map = param_map_data_json_array.getJSONArray(i);
                map.put(this.deal_request_param(tmp_map.getJSONObject(0)),this.deal_request_param(tmp_map.getJSONObject(1)));
            }
            object = map;
        }
        else {
            // Any other type must be a class on this client's classpath; if it cannot be found the
            // stack trace is printed and null is returned.
            Class clazz = null;
            try {
                clazz = Class.forName(type);
                if (clazz.isEnum()){
                    // For an enum, Gson maps the data text, such as APP_TEACHER, to the constant
                    // with that name.
                    object = new Gson().fromJson(param_json_object.getString("data"),clazz);
                }else {
                    // Other classes are bound by fastjson from the data text read as JSON, so the
                    // data normally holds the object's fields.
                    object = JSON.parseObject(param_json_object.getString("data"),clazz);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /***
     * dubbo泛化调用，先获取接口类，再调用对应的接口方法
     * @param requestInterfaceClassName 获取接口名 例如：com.hello.HelloWorldService
     * @param requestMethod
     * @param params
     * @return
     */
    public  String request(String requestInterfaceClassName, String requestMethod, String params){
        // A new reference config is built on every call; the shared cache below decides whether a
        // new proxy is really created.
        ReferenceConfig referenceConfig = new ReferenceConfig();
        referenceConfig.setApplication(this.applicationConfig); //手动设置应用信息
        referenceConfig.setRegistries(this.registryConfigs); //手动设置服务注册信息
        referenceConfig.setProtocol(this.protocol);
        referenceConfig.setGeneric(true);
        // The comparison is with the text "null", as passed in from callers, not with a null
        // reference.
        if (!"null".equals(this.group)){
            referenceConfig.setGroup(this.group);
        }
        referenceConfig.setInterface(requestInterfaceClassName);
        referenceConfig.refresh();
        referenceConfig.setGeneric(true);
        // The global cache returns the proxy already built for an equal reference key, so repeated
        // calls to the same interface and group do not reconnect to the registry.
        ReferenceConfigCache referenceConfigCache = ReferenceConfigCache.getCache();
        GenericService genericService = (GenericService) referenceConfigCache.get(referenceConfig); //获取接口方法类
        System.out.println("requestInterfaceClassName:"+requestInterfaceClassName);
        System.out.println("requestMethod:"+requestMethod);
        System.out.println("params:"+params);

        // params must be a JSON array of {type,data} entries; "[]" takes the no-argument path
        // below.
        JSONArray param_json_array = JSON.parseArray(params);
        if (0 == param_json_array.size()){
            Object tmp_result = genericService.$invoke(requestMethod, new String[]{}, new Object[]{});
            String result = JSON.toJSONString(tmp_result, SerializerFeature.WriteMapNullValue);
            System.out.println("response:"+result);
            return result;
        }
        int param_json_array_size = param_json_array.size();
        Object[] params_objects = new Object[param_json_array_size];
        String[] params_types = new String[param_json_array_size];
        // The value and its declared type are built side by side, so index i in both arrays
        // describes the same argument.
        for (int i=0;i<param_json_array_size;i++){
            params_objects[i] = deal_request_param(param_json_array.getJSONObject(i));
            // The type text is sent as written, without trimming, and the provider uses these
            // names together with the method name to choose the overload.
            params_types[i] = param_json_array.getJSONObject(i).getString("type");
        }

        // Generic invocation returns plain structures such as maps and lists instead of the
        // provider's own classes, which fastjson then renders.
        Object tmp_result = genericService.$invoke(requestMethod, params_types, params_objects);
        // WriteMapNullValue keeps null-valued fields in the output instead of dropping them.
        String result = JSON.toJSONString(tmp_result, SerializerFeature.WriteMapNullValue);
        System.out.println("response:"+result);
        return result;
    }

    /**
     * Loads the class by name and returns null if it cannot be found.
     */
    public static String object2Json(String className){
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Only classes whose name contains "SystemTypeEnum" are treated as enums, and they must
        // expose getCode and getMessage.
        if (className.contains("SystemTypeEnum")){
            try {
                Method get_code_method = clazz.getMethod("getCode");
                Method get_message_method = clazz.getMethod("getMessage");
                // Each constant becomes one {"value","code","message"} object, in declaration
                // order.
                Object[] values = clazz.getEnumConstants();
                net.sf.json.JSONArray jsonArray = new net.sf.json.JSONArray();
                for (int i=0; i<values.length; i++){
                    Object code = get_code_method.invoke(values[i]);
                    Object message = get_message_method.invoke(values[i]);
                    net.sf.json.JSONObject tmpJsonObject = new net.sf.json.JSONObject();
                    tmpJsonObject.put("value",values[i]);
                    tmpJsonObject.put("code",code);
                    tmpJsonObject.put("message",message);
                    jsonArray.add(tmpJsonObject);
                }
                return jsonArray.toString();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // Reached only when one of the reflective steps above failed.
            return null;
        }else {
            net.sf.json.JSONObject jsonObject = null;
            try {
                // Needs an accessible no-argument constructor; json-lib reads the new object's
                // bean properties, so the output shows their default values.
                jsonObject = net.sf.json.JSONObject.fromObject(clazz.newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
            return jsonObject.toString();
        }
    }

}
