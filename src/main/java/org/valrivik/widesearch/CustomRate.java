package org.valrivik.widesearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.elasticsearch.common.Nullable;
import org.elasticsearch.script.AbstractDoubleSearchScript;

public class CustomRate extends AbstractDoubleSearchScript {

    String cpl_search_query;
    ArrayList<String> search_in_array;
    ArrayList<String> cpl_alt_names;
    Double user_score_limit;
    public CustomRate(@Nullable Map<String, Object> params) {
        this.cpl_alt_names = (ArrayList<String>)params.get("cpl_alt_names");
     this.cpl_search_query = (String) params.get("cpl_search_query");
     this.user_score_limit = (Double) params.get("cpl_user_score_limit");

    }

    @Override
    public double runAsDouble() {
        // Documents scoring below the limit get 0. params must hold cpl_user_score_limit as a
        // Double, or unboxing it here throws.
        if(score() < user_score_limit){
            return 0;
        }
        search_in_array = (ArrayList<String>)source().get("name");

        // A document without a "name" list is matched only against its idx_full_name_downcase
        // value.
        if(search_in_array == null){
            search_in_array = new ArrayList<String>();
            search_in_array.add((String)source().get("idx_full_name_downcase"));
        }

        return wide_alt_search(cpl_alt_names, search_in_array);

    }

    // Best wide_search score over every (alternative name, document name) pair.
 private double wide_alt_search(ArrayList<String> str_array_one, ArrayList<String> str_array_two)

    {
        ArrayList<Double> max_array = new ArrayList<Double>();
        for (String alt_name : cpl_alt_names) {
            for (String search_name : search_in_array){
                max_array.add(wide_search(alt_name, search_name));
            }

        }

        // Throws NoSuchElementException when cpl_alt_names or the name list is empty.
        return Collections.max(max_array);

    }

    // For each word of str_one takes its best relevance against the words of str_two,
    // then averages those maxima.
    private double wide_search(String str_one, String str_two)
    {
        String[] str_one_split = str_one.trim().split(" +");
        String[] str_two_split = str_two.trim().split(" +");

        // Rows are words of str_one and columns are words of str_two.
        Double[][] relevance_array = new Double[str_one_split.length][str_two_split.length];
        Double[] max_array = new Double[str_one_split.length];

        // A name of spaces alone splits into a single empty word.
        if( (str_one_split[0].isEmpty()) || (str_two_split[0].isEmpty())){
            return 0;
        }


         for (int i = 0 ; i <= str_one_split.length - 1 ; i++ ){
             for (int j = 0; j <= str_two_split.length - 1; j++) {
                relevance_array[i][j] = relevance(str_one_split[i].toLowerCase(), str_two_split[j].toLowerCase());
             }
         }


        for (int k = 0 ; k <= str_one_split.length - 1 ; k++ ) {
             Arrays.sort(relevance_array[k]);
             // After the ascending sort, the last cell holds the row's best match.
             max_array[k] = relevance_array[k][str_two_split.length -1];
        }

        Arrays.sort(max_array);
        Double sum = 0.00d;
        for (int l = 0 ; l <= str_one_split.length - 1 ; l++){
            sum = (sum + max_array[l]);
        }

        // "john smith" against "jon smith" gives 75 and 100, so 87.5 - 0.01 = 87.49. An exact
        // match yields 99.99.
        return (sum/(str_one_split.length)) - 0.01d;
    }

    // Similarity of word2 to word1 as an integer percentage of word1's length.
    private double relevance(String word1, String word2)
    {
       // Integer division truncates, so "john" against "jon" gives 300/4 = 75. The result is
       // negative when the distance exceeds word1's length. wide_search never passes an empty word1.
       return 100*(word1.length()-dl_distance(word1, word2))/word1.length();
    }

    private int minimum(int a, int b, int c) {
        int min=a;
        if(b<min) min=b;
        if(c<min) min=c;
        return min;
    }

    // Edit distance with insertions, deletions and substitutions.
    private int dl_distance(String str1, String str2) {
        // distance[i][j] is the edit cost between the first i chars of str1 and the first j of
        // str2.
        int[][] distance = new int[str1.length() + 1][str2.length() + 1];

        for (int i = 0; i <= str1.length(); i++)
            distance[i][0] = i;
        for (int j = 1; j <= str2.length(); j++)
            distance[0][j] = j;

        for (int i = 1; i <= str1.length(); i++)
            for (int j = 1; j <= str2.length(); j++)
                distance[i][j] = minimum(
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1,
                        distance[i - 1][j - 1]+ ((str1.charAt(i - 1) == str2.charAt(j - 1)) ? 0 : 1));

        return distance[str1.length()][str2.length()];
    }

  
}
