/*
 * Converts between a group of ProprietaryFunction objects and newline-separated text. toString
 * writes the name, the label and each function's own text. The String constructor reads the same
 * kind of text back: it takes the first two lines as name and label and hands each later block to
 * ProprietaryFunction.
 */
package com.sylavex.common.client.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProprietaryFunction;

/**
 * A named, labelled group of proprietary functions. The text form is the name line, the label line, then
 * the function lines.
 */
public class ProprietaryFunctions {

    public String name;
    public String label;
    public List<ProprietaryFunction> functions;

    public ProprietaryFunctions(String name, String label, List<ProprietaryFunction> functions) {
        this.name = name;
        this.label = label;
        this.functions = functions;
    }

    public List<ProprietaryFunction> getFunctions() {
        return functions;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public void setFunctions(List<ProprietaryFunction> functions) {
        this.functions = functions;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        StringBuilder vSb = new StringBuilder();
        if (name != null) {
            vSb.append(name);
        }
        // The newline between name and label is always written, so a null name and label with no
        // functions give two newlines.
        vSb.append('\n');
        if (label != null) {
            vSb.append(label);
        }
        if (functions != null && functions.size() > 0) {
            for (ProprietaryFunction vFunction : functions) {
                vSb.append('\n').append(vFunction.toString());
            }
        } else {
            vSb.append('\n');
        }
        return vSb.toString();
    }

    /**
     * A null text leaves all three fields null; text with fewer than three lines leaves functions
     * null.
     */
    public ProprietaryFunctions(String proprietaryFunctionList) {
        if (proprietaryFunctionList == null) {
            return;
        }
        String[] str = proprietaryFunctionList.split("\n");
        if (str.length > 0) {
            name = str[0];
        }
        if (str.length > 1) {
            label = str[1];
        }
        if (str.length > 2) {
            functions = new ArrayList<>();
            // The search starts at the newline that ends the label line. For name "A" and label
            // "B", 1 + 1 + 1 = 3, which is the index of the second newline.
            int vIndex = proprietaryFunctionList.indexOf('\n', name.length() + 1 + label.length());
            while (vIndex != -1) {
                // Each function receives the whole rest of the text after the current newline.
                ProprietaryFunction vFunction = new ProprietaryFunction(proprietaryFunctionList.substring(vIndex + 1));
                functions.add(vFunction);
                // each function spans four lines
                for (int i = 0; i < 4; i++) {
                    // Stops early when a block has fewer than four more newlines; vIndex is then
                    // -1, so the outer loop ends too.
                    if (vIndex == -1) {
                        break;
                    }
                    vIndex = proprietaryFunctionList.indexOf('\n', vIndex + 1);
                }
            }
        }
    }
}
