/*
 * Converts between definition codes 1 to 4 (流畅, 标清, 高清, 超清), their display names, and zero-based
 * indices; code 2 is the fallback in both directions.
 */
package com.alnolia.pad.business.download.manager;

public class VideoDefinitions {

    /**
     * Any code outside 1 to 4 gives an empty name.
     */
    public static String getDefinitionName(int definitionCode) {
        String definitionName = "";
        switch (definitionCode) {
            case 1:
                definitionName = "流畅";
                break;
            case 2:
                definitionName = "标清";
                break;
            case 3:
                definitionName = "高清";
                break;
            case 4:
                definitionName = "超清";
                break;
            default:
                definitionName = "";
                break;
        }

        return definitionName;
    }

    /**
     * For codes 1 to 4 the index is code minus 1, so 3 gives 2. Code 0 gives -1, and any other
     * value gives 1, the index of code 2.
     */
    public static int toDefinitionIndex(int definitionCode) {
        int index = 1;

        switch (definitionCode) {
            case 0:
                index = -1;
                break;
            case 1:
                index = 0;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            default:
                index = 1;
                break;
        }

        return index;
    }

    /**
     * Inverse of toDefinitionIndex for indices 0 to 3. Any other index, including -1, gives code
     * 2, so code 0 does not survive a round trip.
     */
    public static int toDefinitionCode(int definitionIndex) {
        int value = 2;

        switch (definitionIndex) {
            case 0:
                value = 1;
                break;
            case 2:
                value = 3;
                break;
            case 3:
                value = 4;
                break;
            default:
                value = 2;
                break;
        }

        return value;
    }
}
