/*
 * Maps one static selector, appVersion, to the resources of one product: string and raw resource
 * ids, resolved strings, language lists, an exams-list address and the files bundled at install.
 * Each public method is a switch on appVersion read at call time, so reassigning that field
 * changes every answer together. The two e-driver constants share a branch everywhere except
 * getAppName. The bundled files are described by parallel static arrays of raw resource ids and
 * file names, handed out by reference. Methods that resolve text go through Config, whose context
 * and configuration must be set up before they are called.
 */
package ch.walter.exam.util;

import ch.walter.exam.R;

/**
 * Every member is static, so all callers share one appVersion and one set of arrays. The protected
 * fields are writable from this package and from subclasses.
 */
public class AppVersionDependentRes {

    /**
     * Raw resource ids of the files bundled for the e-driver versions, index-aligned with
     * eDriverInitialExamFilesFileNameList: entry i is the resource named like the file at index i
     * without its extension, for example R.raw.q1_22 pairs with q1_22.jpg. Adding, removing or
     * reordering an entry needs the same change in that list, or ids and names drift apart.
     */
    protected static int[] eDriverInitialExamFilesResourceIdList = {
        R.raw.e_driver_student_2013_de,
        R.raw.e_driver_student_2013_de_01,
        R.raw.e_driver_student_2013_de_01_part01,
        R.raw.e_driver_student_2013_de_02,
        R.raw.e_driver_student_2013_de_02_part01,
        R.raw.e_driver_student_2013_de_03,
        R.raw.e_driver_student_2013_de_03_part01,
        R.raw.e_driver_student_2013_de_04,
        R.raw.e_driver_student_2013_de_04_part01,
        R.raw.e_driver_student_2013_de_05,
        R.raw.e_driver_student_2013_de_05_part01,
        R.raw.e_driver_student_2013_de_06,
        R.raw.e_driver_student_2013_de_06_part01,
        R.raw.e_driver_student_2013_de_07,
        R.raw.e_driver_student_2013_de_07_part01,
        R.raw.e_driver_student_2013_de_08,
        R.raw.e_driver_student_2013_de_08_part01,
        R.raw.e_driver_student_2013_de_09,
        R.raw.e_driver_student_2013_de_09_part01,
        R.raw.e_driver_student_2013_de_10,
        R.raw.e_driver_student_2013_de_10_part01,
        R.raw.e_driver_student_2013_de_11,
        R.raw.e_driver_student_2013_de_11_part01,
        R.raw.e_driver_student_2013_de_12,
        R.raw.e_driver_student_2013_de_12_part01,
        R.raw.e_driver_student_2013_en,
        R.raw.e_driver_student_2013_en_01,
        R.raw.e_driver_student_2013_en_01_part01,
        R.raw.e_driver_student_2013_en_02,
        R.raw.e_driver_student_2013_en_02_part01,
        R.raw.e_driver_student_2013_en_03,
        R.raw.e_driver_student_2013_en_03_part01,
        R.raw.e_driver_student_2013_en_04,
        R.raw.e_driver_student_2013_en_04_part01,
        R.raw.e_driver_student_2013_en_05,
        R.raw.e_driver_student_2013_en_05_part01,
        R.raw.e_driver_student_2013_en_06,
        R.raw.e_driver_student_2013_en_06_part01,
        R.raw.e_driver_student_2013_en_07,
        R.raw.e_driver_student_2013_en_07_part01,
        R.raw.e_driver_student_2013_en_08,
        R.raw.e_driver_student_2013_en_08_part01,
        R.raw.e_driver_student_2013_en_09,
        R.raw.e_driver_student_2013_en_09_part01,
        R.raw.e_driver_student_2013_en_10,
        R.raw.e_driver_student_2013_en_10_part01,
        R.raw.e_driver_student_2013_en_11,
        R.raw.e_driver_student_2013_en_11_part01,
        R.raw.e_driver_student_2013_en_12,
        R.raw.e_driver_student_2013_en_12_part01,
        R.raw.e_driver_student_2013_fr,
        R.raw.e_driver_student_2013_fr_01,
        R.raw.e_driver_student_2013_fr_01_part01,
        R.raw.e_driver_student_2013_fr_02,
        R.raw.e_driver_student_2013_fr_02_part01,
        R.raw.e_driver_student_2013_fr_03,
        R.raw.e_driver_student_2013_fr_03_part01,
        R.raw.e_driver_student_2013_fr_04,
        R.raw.e_driver_student_2013_fr_04_part01,
        R.raw.e_driver_student_2013_fr_05,
        R.raw.e_driver_student_2013_fr_05_part01,
        R.raw.e_driver_student_2013_fr_06,
        R.raw.e_driver_student_2013_fr_06_part01,
        R.raw.e_driver_student_2013_fr_07,
        R.raw.e_driver_student_2013_fr_07_part01,
        R.raw.e_driver_student_2013_fr_08,
        R.raw.e_driver_student_2013_fr_08_part01,
        R.raw.e_driver_student_2013_fr_09,
        R.raw.e_driver_student_2013_fr_09_part01,
        R.raw.e_driver_student_2013_fr_10,
        R.raw.e_driver_student_2013_fr_10_part01,
        R.raw.e_driver_student_2013_fr_11,
        R.raw.e_driver_student_2013_fr_11_part01,
        R.raw.e_driver_student_2013_fr_12,
        R.raw.e_driver_student_2013_fr_12_part01,
        R.raw.e_driver_student_2013_fr_filelist,
        R.raw.e_driver_student_2013_it,
        R.raw.e_driver_student_2013_it_01,
        R.raw.e_driver_student_2013_it_01_part01,
        R.raw.e_driver_student_2013_it_02,
        R.raw.e_driver_student_2013_it_02_part01,
        R.raw.e_driver_student_2013_it_03,
        R.raw.e_driver_student_2013_it_03_part01,
        R.raw.e_driver_student_2013_it_04,
        R.raw.e_driver_student_2013_it_04_part01,
        R.raw.e_driver_student_2013_it_05,
        R.raw.e_driver_student_2013_it_05_part01,
        R.raw.e_driver_student_2013_it_06,
        R.raw.e_driver_student_2013_it_06_part01,
        R.raw.e_driver_student_2013_it_07,
        R.raw.e_driver_student_2013_it_07_part01,
        R.raw.e_driver_student_2013_it_08,
        R.raw.e_driver_student_2013_it_08_part01,
        R.raw.e_driver_student_2013_it_09,
        R.raw.e_driver_student_2013_it_09_part01,
        R.raw.e_driver_student_2013_it_10,
        R.raw.e_driver_student_2013_it_10_part01,
        R.raw.e_driver_student_2013_it_11,
        R.raw.e_driver_student_2013_it_11_part01,
        R.raw.e_driver_student_2013_it_12,
        R.raw.e_driver_student_2013_it_12_part01,
        R.raw.e_driver_student_icon,
        R.raw.packshot,
        R.raw.q1_22,
        R.raw.q2_02,
        R.raw.q2_45,
        R.raw.q2_61,
        R.raw.q2_65_1,
        R.raw.q2_65_2,
        R.raw.q2_65_3,
        R.raw.q20002,
        R.raw.q20009,
        R.raw.q20010,
        R.raw.q20012,
        R.raw.q20023,
        R.raw.q20030,
        R.raw.q20053,
        R.raw.q20062,
        R.raw.q20068,
        R.raw.q20077,
        R.raw.q20079,
        R.raw.q20094,
        R.raw.q20096,
        R.raw.q20099,
        R.raw.q20100,
        R.raw.q20103,
        R.raw.q20127,
        R.raw.q20161,
        R.raw.q20187,
        R.raw.q20189,
        R.raw.q20191,
        R.raw.q20205,
        R.raw.q20213,
        R.raw.q20220,
        R.raw.q20227,
        R.raw.q20253,
        R.raw.q20257,
        R.raw.q20282,
        R.raw.q20290,
        R.raw.q20298,
        R.raw.q20309,
        R.raw.q20328,
        R.raw.q21208,
        R.raw.q21209,
        R.raw.q21210,
        R.raw.q25007,
        R.raw.q3_09,
        R.raw.q30002,
        R.raw.q30009,
        R.raw.q30010,
        R.raw.q30039,
        R.raw.q4_06,
        R.raw.q4_09,
        R.raw.q4_12,
        R.raw.q4_14,
        R.raw.q4_15,
        R.raw.q4_16,
        R.raw.q40002,
        R.raw.q40005,
        R.raw.q40006,
        R.raw.q40009,
        R.raw.q40011,
        R.raw.q40019,
        R.raw.q40027,
        R.raw.q40060,
        R.raw.q40066,
        R.raw.q40078,
        R.raw.q40091,
        R.raw.q40323,
        R.raw.q40325,
        R.raw.q41781,
        R.raw.q41782,
        R.raw.q41798
    };

    /**
     * Empty, so getInitialExamFilesResourceIdList returns a zero-length array for E_DRIVER_TRUCK
     * even though eDriverTruckInitialExamFilesFileNameList names files. No raw resource is paired
     * with those names here.
     */
    protected static int[] eDriverTruckInitialExamFilesResourceIdList = {
    };

    /**
     * Empty like the truck array, so MARKOM has file names in markomInitialExamFilesFileNameList
     * but no resource ids to go with them.
     */
    protected static int[] markomInitialExamFilesResourceIdList = {
    };

    /**
     * Empty as well, so for TK only tkInitialExamFilesFileNameList carries entries.
     */
    protected static int[] tkInitialExamFilesResourceIdList = {
    };

    /**
     * Target file names for the e-driver bundle, matched by index with
     * eDriverInitialExamFilesResourceIdList. The extension (xml, png or jpg) is not part of a raw
     * resource name, so it is recorded only here.
     */
    protected static String[] eDriverInitialExamFilesFileNameList = {
        "e_driver_student_2013_de.xml",
        "e_driver_student_2013_de_01.xml",
        "e_driver_student_2013_de_01_part01.xml",
        "e_driver_student_2013_de_02.xml",
        "e_driver_student_2013_de_02_part01.xml",
        "e_driver_student_2013_de_03.xml",
        "e_driver_student_2013_de_03_part01.xml",
        "e_driver_student_2013_de_04.xml",
        "e_driver_student_2013_de_04_part01.xml",
        "e_driver_student_2013_de_05.xml",
        "e_driver_student_2013_de_05_part01.xml",
        "e_driver_student_2013_de_06.xml",
        "e_driver_student_2013_de_06_part01.xml",
        "e_driver_student_2013_de_07.xml",
        "e_driver_student_2013_de_07_part01.xml",
        "e_driver_student_2013_de_08.xml",
        "e_driver_student_2013_de_08_part01.xml",
        "e_driver_student_2013_de_09.xml",
        "e_driver_student_2013_de_09_part01.xml",
        "e_driver_student_2013_de_10.xml",
        "e_driver_student_2013_de_10_part01.xml",
        "e_driver_student_2013_de_11.xml",
        "e_driver_student_2013_de_11_part01.xml",
        "e_driver_student_2013_de_12.xml",
        "e_driver_student_2013_de_12_part01.xml",
        "e_driver_student_2013_en.xml",
        "e_driver_student_2013_en_01.xml",
        "e_driver_student_2013_en_01_part01.xml",
        "e_driver_student_2013_en_02.xml",
        "e_driver_student_2013_en_02_part01.xml",
        "e_driver_student_2013_en_03.xml",
        "e_driver_student_2013_en_03_part01.xml",
        "e_driver_student_2013_en_04.xml",
        "e_driver_student_2013_en_04_part01.xml",
        "e_driver_student_2013_en_05.xml",
        "e_driver_student_2013_en_05_part01.xml",
        "e_driver_student_2013_en_06.xml",
        "e_driver_student_2013_en_06_part01.xml",
        "e_driver_student_2013_en_07.xml",
        "e_driver_student_2013_en_07_part01.xml",
        "e_driver_student_2013_en_08.xml",
        "e_driver_student_2013_en_08_part01.xml",
        "e_driver_student_2013_en_09.xml",
        "e_driver_student_2013_en_09_part01.xml",
        "e_driver_student_2013_en_10.xml",
        "e_driver_student_2013_en_10_part01.xml",
        "e_driver_student_2013_en_11.xml",
        "e_driver_student_2013_en_11_part01.xml",
        "e_driver_student_2013_en_12.xml",
        "e_driver_student_2013_en_12_part01.xml",
        "e_driver_student_2013_fr.xml",
        "e_driver_student_2013_fr_01.xml",
        "e_driver_student_2013_fr_01_part01.xml",
        "e_driver_student_2013_fr_02.xml",
        "e_driver_student_2013_fr_02_part01.xml",
        "e_driver_student_2013_fr_03.xml",
        "e_driver_student_2013_fr_03_part01.xml",
        "e_driver_student_2013_fr_04.xml",
        "e_driver_student_2013_fr_04_part01.xml",
        "e_driver_student_2013_fr_05.xml",
        "e_driver_student_2013_fr_05_part01.xml",
        "e_driver_student_2013_fr_06.xml",
        "e_driver_student_2013_fr_06_part01.xml",
        "e_driver_student_2013_fr_07.xml",
        "e_driver_student_2013_fr_07_part01.xml",
        "e_driver_student_2013_fr_08.xml",
        "e_driver_student_2013_fr_08_part01.xml",
        "e_driver_student_2013_fr_09.xml",
        "e_driver_student_2013_fr_09_part01.xml",
        "e_driver_student_2013_fr_10.xml",
        "e_driver_student_2013_fr_10_part01.xml",
        "e_driver_student_2013_fr_11.xml",
        "e_driver_student_2013_fr_11_part01.xml",
        "e_driver_student_2013_fr_12.xml",
        "e_driver_student_2013_fr_12_part01.xml",
        "e_driver_student_2013_fr_filelist.xml",
        "e_driver_student_2013_it.xml",
        "e_driver_student_2013_it_01.xml",
        "e_driver_student_2013_it_01_part01.xml",
        "e_driver_student_2013_it_02.xml",
        "e_driver_student_2013_it_02_part01.xml",
        "e_driver_student_2013_it_03.xml",
        "e_driver_student_2013_it_03_part01.xml",
        "e_driver_student_2013_it_04.xml",
        "e_driver_student_2013_it_04_part01.xml",
        "e_driver_student_2013_it_05.xml",
        "e_driver_student_2013_it_05_part01.xml",
        "e_driver_student_2013_it_06.xml",
        "e_driver_student_2013_it_06_part01.xml",
        "e_driver_student_2013_it_07.xml",
        "e_driver_student_2013_it_07_part01.xml",
        "e_driver_student_2013_it_08.xml",
        "e_driver_student_2013_it_08_part01.xml",
        "e_driver_student_2013_it_09.xml",
        "e_driver_student_2013_it_09_part01.xml",
        "e_driver_student_2013_it_10.xml",
        "e_driver_student_2013_it_10_part01.xml",
        "e_driver_student_2013_it_11.xml",
        "e_driver_student_2013_it_11_part01.xml",
        "e_driver_student_2013_it_12.xml",
        "e_driver_student_2013_it_12_part01.xml",
        "e_driver_student_icon.png",
        "packshot.jpg",
        "q1_22.jpg",
        "q2_02.jpg",
        "q2_45.jpg",
        "q2_61.jpg",
        "q2_65_1.jpg",
        "q2_65_2.jpg",
        "q2_65_3.jpg",
        "q20002.jpg",
        "q20009.jpg",
        "q20010.jpg",
        "q20012.jpg",
        "q20023.jpg",
        "q20030.jpg",
        "q20053.jpg",
        "q20062.jpg",
        "q20068.jpg",
        "q20077.jpg",
        "q20079.jpg",
        "q20094.jpg",
        "q20096.jpg",
        "q20099.jpg",
        "q20100.jpg",
        "q20103.jpg",
        "q20127.jpg",
        "q20161.jpg",
        "q20187.jpg",
        "q20189.jpg",
        "q20191.jpg",
        "q20205.jpg",
        "q20213.jpg",
        "q20220.jpg",
        "q20227.jpg",
        "q20253.jpg",
        "q20257.jpg",
        "q20282.jpg",
        "q20290.jpg",
        "q20298.jpg",
        "q20309.jpg",
        "q20328.jpg",
        "q21208.jpg",
        "q21209.jpg",
        "q21210.jpg",
        "q25007.jpg",
        "q3_09.jpg",
        "q30002.jpg",
        "q30009.jpg",
        "q30010.jpg",
        "q30039.jpg",
        "q4_06.jpg",
        "q4_09.jpg",
        "q4_12.jpg",
        "q4_14.jpg",
        "q4_15.jpg",
        "q4_16.jpg",
        "q40002.jpg",
        "q40005.jpg",
        "q40006.jpg",
        "q40009.jpg",
        "q40011.jpg",
        "q40019.jpg",
        "q40027.jpg",
        "q40060.jpg",
        "q40066.jpg",
        "q40078.jpg",
        "q40091.jpg",
        "q40323.jpg",
        "q40325.jpg",
        "q41781.jpg",
        "q41782.jpg",
        "q41798.jpg"
    };

    /**
     * File names for the truck version. Because eDriverTruckInitialExamFilesResourceIdList is
     * empty, no entry here has a partner id. The comma after the last entry is legal in a Java
     * array initializer and adds no element.
     */
    protected static String[] eDriverTruckInitialExamFilesFileNameList = {
        "edt_001_353.jpg",
        "edt_002_522.jpg",
        "edt_003_354.jpg",
        "edt_004_182_225.jpg",
        "edt_005_160.jpg",
        "edt_006.jpg",
        "edt_007.jpg",
        "edt_008_390.jpg",
        "edt_009_010_491_582.jpg",
        "edt_011.jpg",
        "edt_012_171_296to300.jpg",
        "edt_013.jpg",
        "edt_014_345to347_566_591_615_689to695.jpg",
        "edt_015_613.jpg",
        "edt_016.jpg",
        "edt_017.jpg",
        "edt_018.jpg",
        "edt_019.jpg",
        "edt_020_554.jpg",
        "packshot.jpg",
        "e_driver_truck_student_de_icon.png",
        "e_driver_truck_student_fr_icon.png",
        "e_driver_truck_student_de.xml",
        "e_driver_truck_student_de_01.xml",
        "e_driver_truck_student_de_01_part01.xml",
        "e_driver_truck_student_de_02.xml",
        "e_driver_truck_student_de_02_part01.xml",
        "e_driver_truck_student_de_03.xml",
        "e_driver_truck_student_de_03_part01.xml",
        "e_driver_truck_student_de_04.xml",
        "e_driver_truck_student_de_04_part01.xml",
        "e_driver_truck_student_de_05.xml",
        "e_driver_truck_student_de_05_part01.xml",
        "e_driver_truck_student_de_06.xml",
        "e_driver_truck_student_de_06_part01.xml",
        "e_driver_truck_student_de_07.xml",
        "e_driver_truck_student_de_07_part01.xml",
        "e_driver_truck_student_de_08.xml",
        "e_driver_truck_student_de_08_part01.xml",
        "e_driver_truck_student_de_09.xml",
        "e_driver_truck_student_de_09_part01.xml",
        "e_driver_truck_student_fr.xml",
        "e_driver_truck_student_fr_01.xml",
        "e_driver_truck_student_fr_01_part01.xml",
        "e_driver_truck_student_fr_02.xml",
        "e_driver_truck_student_fr_02_part01.xml",
        "e_driver_truck_student_fr_03.xml",
        "e_driver_truck_student_fr_03_part01.xml",
        "e_driver_truck_student_fr_04.xml",
        "e_driver_truck_student_fr_04_part01.xml",
        "e_driver_truck_student_fr_05.xml",
        "e_driver_truck_student_fr_05_part01.xml",
        "e_driver_truck_student_fr_06.xml",
        "e_driver_truck_student_fr_06_part01.xml",
        "e_driver_truck_student_fr_07.xml",
        "e_driver_truck_student_fr_07_part01.xml",
        "e_driver_truck_student_fr_08.xml",
        "e_driver_truck_student_fr_08_part01.xml",
        "e_driver_truck_student_fr_09.xml",
        "e_driver_truck_student_fr_09_part01.xml",
    };

    /**
     * File names for MARKOM, with no partner resource ids because
     * markomInitialExamFilesResourceIdList is empty. The trailing comma adds no element.
     */
    protected static String[] markomInitialExamFilesFileNameList = {
        "markom01.jpg",
        "markom02.jpg",
        "markom03.jpg",
        "markom05.jpg",
        "markom06.jpg",
        "markom07.jpg",
        "markom_icon.png",
        "markom_packshot.jpg",
        "markom_splash.jpg",
        "markom_student.xml",
        "markom_student_betriebswirtschaft.xml",
        "markom_student_betriebswirtschaft_part01.xml",
        "markom_student_grundkenntnisse_marketing.xml",
        "markom_student_grundkenntnisse_marketing_part01.xml",
        "markom_student_marketingkommunikation.xml",
        "markom_student_marketingkommunikation_part01.xml",
        "markom_student_public_relations.xml",
        "markom_student_public_relations_part01.xml",
        "markom_student_recht.xml",
        "markom_student_recht_part01.xml",
        "markom_student_verkauf_und_distribution.xml",
        "markom_student_verkauf_und_distribution_part01.xml",
        "markom_student_volkswirtschaft.xml",
        "markom_student_volkswirtschaft_part01.xml",
    };

    /**
     * File names for TK, likewise without partner ids since tkInitialExamFilesResourceIdList is
     * empty. The trailing comma adds no element.
     */
    protected static String[] tkInitialExamFilesFileNameList = {
        "e_xam_tk_icon.png",
        "e_xam_tk_packshot.png",
        "e_xam_tk_splash.jpg",
        "e_xam_tk_student.xml",
        "e_xam_tk_student_finanz_und_rechnungswesen.xml",
        "e_xam_tk_student_finanz_und_rechnungswesen_part01.xml",
        "e_xam_tk_student_fuehrung.xml",
        "e_xam_tk_student_fuehrung_part01.xml",
        "e_xam_tk_student_informatik.xml",
        "e_xam_tk_student_informatik_part01.xml",
        "e_xam_tk_student_logistik.xml",
        "e_xam_tk_student_logistik_part01.xml",
        "e_xam_tk_student_marketing.xml",
        "e_xam_tk_student_marketing_part01.xml",
        "e_xam_tk_student_recht.xml",
        "e_xam_tk_student_recht_part01.xml",
        "e_xam_tk_student_selbstmanagement.xml",
        "e_xam_tk_student_selbstmanagement_part01.xml",
        "e_xam_tk_student_strategisches_management.xml",
        "e_xam_tk_student_strategisches_management_part01.xml",
        "e_xam_tk_student_volkswirtschaftslehre.xml",
        "e_xam_tk_student_volkswirtschaftslehre_part01.xml",
        "tk303.jpg",
        "tk305.jpg",
    };


    /**
     * The products this code can be built as; appVersion selects one. Most switches below end in a
     * default branch that returns 0, an empty string or null, reached only by a constant that has
     * no case there. The two language methods have no default branch and return an empty array in
     * that situation.
     */
    public enum AppVersion {
        E_DRIVER,
        E_DRIVER_2013,
        E_DRIVER_TRUCK,
        MARKOM,
        TK;
    }


    /**
     * The selector every method reads. It is static and not final, so code in the package or in a
     * subclass can reassign it. Nothing is cached: a new value takes effect on the next call, but
     * results already handed out are not updated.
     */
    protected static AppVersion appVersion = AppVersion.E_DRIVER_2013;

    /**
     * Returns a string resource id, not text, so the caller resolves it against its own context.
     */
    public static int getFeedbackDialog1TitleId() {
        int titleId;

        // E_DRIVER has no statements and falls through to E_DRIVER_2013, so both get the same
        // title. The same fall-through pairing appears in every other switch except the one in
        // getAppName.
        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                titleId = R.string.enjoying_e_driver;
                break;
            case E_DRIVER_TRUCK:
                titleId = R.string.enjoying_e_driver_professional;
                break;
            case MARKOM:
                titleId = R.string.enjoying_exam_markom;
                break;
            case TK:
                titleId = R.string.enjoying_exam_tk;
                break;
            // Reached only by a constant without a case. Android uses 0 as the value for no
            // resource, so a caller cannot resolve it into text.
            default:
                titleId = 0;
                break;
        }

        return titleId;
    }


    /**
     * Resolves the message through Config.context at call time. That field is dereferenced without
     * a check, so it must already be set, or the call throws NullPointerException. Android
     * resource selection picks the variant that matches the device locale.
     */
    public static String getUCDialogMessage() {
        String msg;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                msg = Config.context.getResources().getString(R.string.uc_dialog_message_e_driver);
                break;
            case E_DRIVER_TRUCK:
                msg = Config.context.getResources().getString(R.string.uc_dialog_message_e_driver_truck);
                break;
            case MARKOM:
                msg = Config.context.getResources().getString(R.string.uc_dialog_message_markom);
                break;
            case TK:
                msg = Config.context.getResources().getString(R.string.uc_dialog_message_tk);
                break;
            default:
                // Empty text rather than null, so a caller can display the result without a null
                // check.
                msg = "";
                break;
        }

        return msg;
    }


    /**
     * Follows the same pattern as getUCDialogMessage, with the same case labels, so the message
     * and title for one appVersion always belong to the same product. Config.context must be set
     * here too.
     */
    public static String getUCDialogTitle() {
        String title;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                title = Config.context.getResources().getString(R.string.uc_dialog_title_e_driver);
                break;
            case E_DRIVER_TRUCK:
                title = Config.context.getResources().getString(R.string.uc_dialog_title_e_driver_truck);
                break;
            case MARKOM:
                title = Config.context.getResources().getString(R.string.uc_dialog_title_markom);
                break;
            case TK:
                title = Config.context.getResources().getString(R.string.uc_dialog_title_tk);
                break;
            default:
                title = "";
                break;
        }

        return title;
    }


    /**
     * The only method that tells E_DRIVER and E_DRIVER_2013 apart, giving each its own app-name
     * string. It resolves text through Config.getResString instead of calling Config.context
     * directly.
     */
    public static String getAppName() {
        String appName;

        switch (appVersion) {
            case E_DRIVER:
                appName = Config.getResString(R.string.app_name_e_driver);
                break;
            case E_DRIVER_2013:
                appName = Config.getResString(R.string.app_name_e_driver_2013);
                break;
            case E_DRIVER_TRUCK:
                appName = Config.getResString(R.string.app_name_e_driver_truck);
                break;
            case MARKOM:
                appName = Config.getResString(R.string.app_name_markom);
                break;
            case TK:
                appName = Config.getResString(R.string.app_name_tk);
                break;
            default:
                appName = "";
                break;
        }

        return appName;
    }


    /**
     * Returns hard-coded package strings rather than reading the running app's package, so these
     * literals must be kept in step with each product's build. The e-driver value is the same as
     * the package of the imported R class.
     */
    public static String getAppPackageName() {
        String packageName;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                packageName = "ch.walter.exam";
                break;
            case E_DRIVER_TRUCK:
                packageName = "ch.walter.e.driver_truck";
                break;
            case MARKOM:
                packageName = "ch.walter.markom";
                break;
            case TK:
                packageName = "ch.walter.tk";
                break;
            default:
                packageName = "";
                break;
        }

        return packageName;
    }


    public static AppVersion getAppVersion() {
        return appVersion;
    }

    /**
     * Resolves to text the same string resources whose ids getLoginPurchaseAdvertPageTitleId and
     * getLoginPurchasePageTitleId return, so this text matches those page titles for every
     * appVersion. Like getUCDialogMessage, it needs Config.context to be set.
     */
    public static String getClubMemebrshipString() {
        String clubMemeberShip;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                clubMemeberShip = Config.context.getResources().getString(R.string.edriver_club_membership);
                break;
            case E_DRIVER_TRUCK:
                clubMemeberShip = Config.context.getResources().getString(R.string.edriver_truck_club_membership);
                break;
            case MARKOM:
                clubMemeberShip = Config.context.getResources().getString(R.string.markom_club_membership);
                break;
            case TK:
                clubMemeberShip = Config.context.getResources().getString(R.string.tk_club_membership);
                break;
            default:
                clubMemeberShip = "";
                break;
        }

        return clubMemeberShip;
    }

    /**
     * Returns the raw resource id of the product's default exam list, not the list's content. A 0
     * from the default branch means there is no list to open.
     */
    public static int getDefaultExamListId() {
        int defaultExamListId;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                defaultExamListId = R.raw.default_e_driver_exam_list;
                break;
            case E_DRIVER_TRUCK:
                defaultExamListId = R.raw.default_e_driver_truck_exam_list;
                break;
            case MARKOM:
                defaultExamListId = R.raw.default_markom_exam_list;
                break;
            case TK:
                defaultExamListId = R.raw.default_tk_exam_list;
                break;
            default:
                defaultExamListId = 0;
                break;
        }

        return defaultExamListId;
    }

    /**
     * Language codes offered for exams. The array starts empty and the switch has no default
     * branch, so a constant without a case yields a zero-length array rather than null. A new
     * array is built on every call, so changing the result does not affect later calls.
     */
    public static String[] getExamLanguageList() {
        String[] examLanguages = {};

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                // For the e-driver versions the order matches getExamLanguageTitleList index by
                // index: 0 is DE and Deutsch, 1 is FR and Français, 2 is IT and italiano, 3 is EN
                // and English.
                examLanguages = new String[]{"DE", "FR", "IT", "EN"};
                break;
            case E_DRIVER_TRUCK:
                examLanguages = new String[]{"DE", "FR"};
                break;
            case MARKOM:
                examLanguages = new String[]{"FR"};
                break;
            case TK:
                examLanguages = new String[]{"FR"};
                break;
        }

        return examLanguages;
    }

    /**
     * Display names for the exam languages. Like getExamLanguageList, it builds a fresh array on
     * each call and returns an empty one for a constant without a case.
     */
    public static String[] getExamLanguageTitleList() {
        String[] examLanguageTitles = {};

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                examLanguageTitles = new String[]{"Deutsch", "Français", "italiano", "English"};
                break;
            case E_DRIVER_TRUCK:
                examLanguageTitles = new String[]{"Deutsch", "Français"};
                break;
            case MARKOM:
                examLanguageTitles = new String[]{"Deutsch"};
                break;
            case TK:
                examLanguageTitles = new String[]{"Deutsch"};
                break;
        }

        return examLanguageTitles;
    }

    /**
     * Chooses the exams-list address. For the e-driver versions the configured exam language
     * selects one of four addresses. getExamLanguage must not return null, because
     * equalsIgnoreCase is called on its result.
     */
    public static String getExamsListURL() {
        String examsListURL;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                // The comparison ignores case, so fr and FR match the same branch. Each test calls
                // Config.getConfig().getExamLanguage() again; for example, IT takes three calls
                // before its address is chosen. Any language other than DE, FR or IT falls through
                // to the English address.
                if (Config.getConfig().getExamLanguage().equalsIgnoreCase("DE"))
                    examsListURL = "http://exams.example/e.driver_DE_Android_v250.xml";
                else if (Config.getConfig().getExamLanguage().equalsIgnoreCase("FR"))
                    examsListURL = "http://exams.example/e.driver_FR_Android_v250.xml";
                else if (Config.getConfig().getExamLanguage().equalsIgnoreCase("IT"))
                    examsListURL = "http://exams.example/e.driver_IT_Android_v250.xml";
                else
                    examsListURL = "http://exams.example/e.driver_EN_Android_v250.xml";
                break;
            case E_DRIVER_TRUCK:
                // The truck version has only two addresses. FR selects the French one, and every
                // other language, IT and EN included, selects the German one.
                if (Config.getConfig().getExamLanguage().equalsIgnoreCase("FR"))
                    examsListURL = "http://exams.example/e.driver_professional_fr_android_v241.xml";
                else
                    examsListURL = "http://exams.example/e.driver_professional_de_android_v241.xml";
                break;
            // MARKOM and TK ignore the exam language and take their address from fields on Config,
            // read at call time.
            case MARKOM:
                examsListURL = Config.markomExamsListURL;
                break;
            case TK:
                examsListURL = Config.tkExamsListURL;
                break;
            default:
                examsListURL = "";
                break;
        }

        return examsListURL;
    }

    /**
     * Returns the static array itself, not a copy, so writing into the result changes the list
     * every later caller sees. For E_DRIVER_TRUCK, MARKOM and TK the array is empty.
     */
    public static int[] getInitialExamFilesResourceIdList() {
        int[] initialExamFilesResourceIdList;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                initialExamFilesResourceIdList = AppVersionDependentRes.eDriverInitialExamFilesResourceIdList;
                break;
            case E_DRIVER_TRUCK:
                initialExamFilesResourceIdList = AppVersionDependentRes.eDriverTruckInitialExamFilesResourceIdList;
                break;
            case MARKOM:
                initialExamFilesResourceIdList = AppVersionDependentRes.markomInitialExamFilesResourceIdList;
                break;
            case TK:
                initialExamFilesResourceIdList = AppVersionDependentRes.tkInitialExamFilesResourceIdList;
                break;
            default:
                // null, unlike the empty arrays, marks a constant with no case at all. Only in
                // that case does a caller that iterates the result throw NullPointerException.
                initialExamFilesResourceIdList = null;
                break;
        }

        return initialExamFilesResourceIdList;
    }

    /**
     * Uses the same case mapping as getInitialExamFilesResourceIdList, so for one appVersion both
     * arrays come from the same product. Their lengths match only for the e-driver versions,
     * because the other id arrays are empty. This method also returns the shared array by
     * reference and gives null only from the default branch.
     */
    public static String[] getInitialExamFilesFileNameList() {
        String[] initialExamFilesFileNameList;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                initialExamFilesFileNameList = AppVersionDependentRes.eDriverInitialExamFilesFileNameList;
                break;
            case E_DRIVER_TRUCK:
                initialExamFilesFileNameList = AppVersionDependentRes.eDriverTruckInitialExamFilesFileNameList;
                break;
            case MARKOM:
                initialExamFilesFileNameList = AppVersionDependentRes.markomInitialExamFilesFileNameList;
                break;
            case TK:
                initialExamFilesFileNameList = AppVersionDependentRes.tkInitialExamFilesFileNameList;
                break;
            default:
                initialExamFilesFileNameList = null;
                break;
        }

        return initialExamFilesFileNameList;
    }

    /**
     * Returns a string resource id for the caller to resolve. For each constant it is the same id
     * that getLoginPurchasePageTitleId returns, but the two mappings are written separately, so
     * editing one does not change the other.
     */
    public static int getLoginPurchaseAdvertPageTitleId() {
        int titleId;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                // The same resource that getClubMemebrshipString resolves to text for the e-driver
                // versions, so the page title and that string always agree.
                titleId = R.string.edriver_club_membership;
                break;
            case E_DRIVER_TRUCK:
                titleId = R.string.edriver_truck_club_membership;
                break;
            case MARKOM:
                titleId = R.string.markom_club_membership;
                break;
            case TK:
                titleId = R.string.tk_club_membership;
                break;
            default:
                titleId = 0;
                break;
        }

        return titleId;
    }

    /**
     * Returns, for each constant, the same id as getLoginPurchaseAdvertPageTitleId, which is also
     * the resource getClubMemebrshipString turns into text. A 0 from the default branch stands for
     * no resource.
     */
    public static int getLoginPurchasePageTitleId() {
        int titleId;

        switch (appVersion) {
            case E_DRIVER:
            case E_DRIVER_2013:
                titleId = R.string.edriver_club_membership;
                break;
            case E_DRIVER_TRUCK:
                titleId = R.string.edriver_truck_club_membership;
                break;
            case MARKOM:
                titleId = R.string.markom_club_membership;
                break;
            case TK:
                titleId = R.string.tk_club_membership;
                break;
            default:
                titleId = 0;
                break;
        }

        return titleId;
    }
}
