/*
 * Imports settings from an XML string made of Section elements holding named Key elements, writing
 * each key into default shared preferences and, for rule keys, into a RuleSet stored as JSON under
 * the section's name. importXml runs a namespace-aware SAX parser, and SettingsXmlHandler buffers
 * the text between tags and acts on each closing Key, using the name of the most recently opened
 * Section. Values equal to true or false in any case become booleans, keys containing "text_size"
 * become ints, and all others are stored as strings. The rule keys pref_wifi, pref_mobile_data,
 * pref_rule_urls, pref_rule_days and pref_rule_time are merged into any JSON already stored for
 * that section, or they start a new RuleSet.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSettingsImporter {
    /**
     * Converts RuleSet objects to and from the JSON strings kept in the rule preferences.
     */
    com.google.gson.Gson gson ;
    private final Context context;

    public XmlSettingsImporter(Context ctx) {
        gson = new com.google.gson.Gson();
        context = ctx;
    }

    public class SettingsXmlHandler extends DefaultHandler {
        private StringBuilder textBuffer = new StringBuilder();
        /**
         * Set by the first Section or Key and never cleared, so all text after that point is
         * buffered.
         */
        private boolean inSection = false;
        private String keyName = null;
        private String sectionName = null;

        @Override
        public void startDocument() {}

        // External entities are never loaded.
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String lName, String qName, Attributes atts) {
            if (lName.equals("Section")) { // start of a new group
                textBuffer.setLength(0);
                inSection = true;
                sectionName = atts.getValue("name");
                if (sectionName != null) {
                    Log.d("XmlParser", "XML section name=" + sectionName);
                }
            } else if (lName.equals("Key")) {
                // Clearing on each start tag makes a Key's data only the text after its own start
                // tag.
                textBuffer.setLength(0);
                inSection = true;
                keyName = atts.getValue("name");
            }
        }

        @Override
        public void endElement(String uri, String lName, String qName) {
            if (lName.equals("Section")) {
                if (sectionName != null) {
                    Log.d("XmlParser", "XML section name=" + sectionName);
                }
            } else if (lName.equals("Key")) {
                String data = textBuffer.toString();
                SharedPreferences.Editor editor = PreferenceManager.
                        getDefaultSharedPreferences(context).edit();
                SharedPreferences ruleSetPreferences = context.getSharedPreferences("shared_pref_for_RuleSet", Context.MODE_PRIVATE);
                SharedPreferences.Editor ruleSeteditor = ruleSetPreferences.edit();

                if (data != null && keyName != null) {
                    // Case is ignored here and by parseBoolean, so "TRUE" is stored as boolean
                    // true.
                    if ("true".equalsIgnoreCase(data) || "false".equalsIgnoreCase(data)) {
                        Log.d("XmlParser", "Boolean Key name=" + keyName + " value=" + data);
                        editor.putBoolean(keyName, Boolean.parseBoolean(data)).commit();
                    } else if (keyName.contains("text_size")) {
                        Log.d("XmlParser", "Integer Key name=" + keyName + " value=" + data);
                        editor.putInt(keyName, Integer.parseInt(data)).commit();
                    } else {
                        Log.d("XmlParser", "String Key name=" + keyName + " value=" + data);
                        editor.putString(keyName, data).commit();
                    }

                String tempToLoadOldValues = ruleSetPreferences.getString(sectionName, "");
                if (!tempToLoadOldValues.isEmpty()) {
                    // An existing rule for this section is updated in place, so keys from several
                    // Key elements build up one RuleSet.
                    RuleSet ruleSet = gson.fromJson(tempToLoadOldValues, RuleSet.class);
                    switch (keyName) {
                        case "pref_wifi":
                            ruleSet.wifi = Boolean.parseBoolean(data);
                            break;
                        case "pref_mobile_data":
                            ruleSet.mobileData = Boolean.parseBoolean(data);
                            break;
                        case "pref_rule_urls":
                            // Splits on commas with any surrounding whitespace, so "a.com , b.com"
                            // gives {"a.com", "b.com"}; an empty value gives a set holding one
                            // empty string.
                            ruleSet.urls = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                            break;
                        case "pref_rule_days":
                            ruleSet.days = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                            break;
                        case "pref_rule_time":
                            // An empty value is a rule with no times.
                            if (data.isEmpty()) {
                                ruleSet.times = new HashSet<>();
                            } else {
                                ruleSet.times = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                            }
                            break;
                    }
                    String json = gson.toJson(ruleSet);
                    ruleSeteditor.putString(sectionName, json);
                    ruleSeteditor.apply();

                } else {
                    // Only rule keys create a new RuleSet; other keys leave the rule preferences
                    // unchanged.
                    if(keyName.equals("pref_wifi") || keyName.equals("pref_mobile_data") || keyName.equals("pref_rule_urls") || keyName.equals("pref_rule_days") || keyName.equals("pref_rule_time")) {

                        // A new RuleSet starts with wifi and mobileData true and its sets null
                        // until their keys arrive.
                        RuleSet ruleSet = new RuleSet();
                        switch (keyName) {
                            case "pref_wifi":
                                ruleSet.wifi = Boolean.parseBoolean(data);
                                break;
                            case "pref_mobile_data":
                                ruleSet.mobileData = Boolean.parseBoolean(data);
                                break;
                            case "pref_rule_urls":
                                ruleSet.urls = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                                break;
                            case "pref_rule_days":
                                ruleSet.days = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                                break;
                            case "pref_rule_time":
                                if (data.isEmpty()) {
                                    ruleSet.times = new HashSet<>();
                                } else {
                                    ruleSet.times = new HashSet<>(Arrays.asList(data.split("\\s*,\\s*")));
                                }
                                break;
                        }
                        // The name is set only when the rule is created; a merged rule keeps the
                        // name it was stored with.
                        ruleSet.name = sectionName;
                        String json = gson.toJson(ruleSet);
                        ruleSeteditor.putString(sectionName, json);
                        ruleSeteditor.apply();
                    }
                }
            }
        }
            }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Drops the chunk when it starts with a line feed (10), which keeps newline-led indentation
            // between tags out of the buffer.
            if (inSection && length > 0 && ch[start] != 10) {
                textBuffer.append(ch, start, length);
            }
        }
    }

    /**
     * Returns true whether or not parsing succeeds, because errors are only printed; each key is
     * committed as its tag closes, so keys handled before a failure remain.
     */
    public boolean importXml(String xmlString) {

        SAXParser xmlParser;
        InputStream inputStream = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // localName is filled only by a namespace-aware parser
            factory.setNamespaceAware(true);
            xmlParser = factory.newSAXParser();
            // The XML string is encoded with the platform default charset before parsing.
            inputStream = new ByteArrayInputStream(xmlString.getBytes());
            xmlParser.parse(inputStream, new SettingsXmlHandler());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
