/*
 * Wraps two SharedPreferences stores. The default store holds the signed-in user's profile
 * strings, written by saveData and read by getData, and the "lang_perf" store holds the language
 * choice. Privileges sit in a static map that every instance shares, and isGranted reads it.
 */
package musa.company;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class UserData {
    private SharedPreferences sharedPreferences;
    private SharedPreferences data;
    public static Map<String, Object> privileges;

    public UserData(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        data = context.getSharedPreferences("lang_perf", Context.MODE_PRIVATE);
    }

    public Map<String, Object> getPrivileges() {
        return privileges;
    }

    public void setLang(String lang) {
        data.edit().putString("lang", lang).apply();
    }

    /**
     * Returns true only when the privilege's value equals "yes"; a null privileges map or a null
     * value throws inside the loop and is caught, giving false.
     */
    public boolean isGranted(String privilege) {
        boolean b = false;
        try {
            for (Map.Entry m : privileges.entrySet()
            ) {
                if (m.getKey().equals(privilege))
                    if (m.getValue().equals("yes")) {
                        b = true;
                    } else b = false;
            }
        } catch (NullPointerException n) {
            return false;
        }
        return b;
    }

    public boolean isArabic() {
        return data.getAll().get("lang").toString().equals("ar");
    }
    /**
     * Each entry is written with its own apply call, and every value is stored as its toString
     * text.
     */
    public void saveData(Map<String,String> user){
        for (Map.Entry m: user.entrySet()
             ) {
            sharedPreferences.edit().putString(m.getKey().toString(),m.getValue().toString()).apply();
        }
    }
    public void clear(){
        sharedPreferences.edit().clear().apply();
    }
    /**
     * Any saved key counts as logged in; clear empties the store, so this then returns false.
     */
    public boolean isLogged(){
        return sharedPreferences.getAll().size()>0;
    }
    public Map<String, ?> getLang(){
        return data.getAll();
    }
    public boolean isLanged(){
        return data.getAll().size()>0;
    }
    public Map<String, ?> getData(){
        return sharedPreferences.getAll();
    }
}
