/*
 * Static lookup tables for the lock set-up screen: parallel arrays of country names and dialling
 * codes, plus the lock type labels.
 */
package core.external.app.data;

/**
 * The countries offered when a lock is set, with their dialling codes (without "+") at the same
 * index, and the lock types (index 0 pattern, 1 PIN).
 */
public class CountryData {

    /**
     * Index i here goes with countryCodes[i], so both arrays must keep the same length and order;
     * a country added to one must be inserted at the same index in the other. For example, index 0
     * "Afghanistan" pairs with "93", and index 35 "Canada" pairs with "1".
     */
    public static final String[] countryNames = {
            "Afghanistan", "Albania", "Algeria", "American Samoa", "Andorra", "Angola", "Anguilla",
            "Antigua and Barbuda", "Argentina", "Armenia", "Aruba", "Australia", "Austria",
            "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados", "Belarus", "Belgium",
            "Belize", "Benin", "Bermuda", "Bhutan", "Bolivia", "Bosnia and Herzegovina",
            "Botswana", "Brazil", "British Virgin Islands", "Brunei", "Bulgaria", "Burkina Faso",
            "Burundi", "Cambodia", "Cameroon", "Canada", "Cape Verde", "Cayman Islands",
            "Central African Republic", "Chad", "Chile", "China", "Colombia", "Comoros", "Congo",
            "Cook Islands", "Costa Rica", "Croatia", "Cuba", "Curacao", "Cyprus", "Czech Republic",
            "Democratic Republic of the Congo", "Denmark", "Djibouti", "Dominica",
            "Dominican Republic", "East Timor", "Ecuador", "Egypt", "El Salvador",
            "Equatorial Guinea", "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Falkland Islands",
            "Faroe Islands", "Fiji", "Finland", "France", "French Guiana", "French Polynesia",
            "Gabon", "Gambia", "Georgia", "Germany", "Ghana", "Gibraltar", "Greece", "Greenland",
            "Grenada", "Guadeloupe", "Guam", "Guatemala", "Guinea", "Guinea-Bissau", "Guyana",
            "Haiti", "Honduras", "Hong Kong", "Hungary", "Iceland", "India", "Indonesia", "Iran",
            "Iraq", "Ireland", "Israel", "Italy", "Ivory Coast", "Jamaica", "Japan", "Jordan",
            "Kazakhstan", "Kenya", "Kiribati", "Kosovo", "Kuwait", "Kyrgyzstan", "Laos", "Latvia",
            "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein", "Lithuania", "Luxembourg",
            "Macau", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali", "Malta",
            "Marshall Islands", "Martinique", "Mauritania", "Mauritius", "Mexico", "Micronesia",
            "Moldova", "Monaco", "Mongolia", "Montenegro", "Montserrat", "Morocco", "Mozambique",
            "Myanmar", "Namibia", "Nauru", "Nepal", "Netherlands", "New Caledonia", "New Zealand",
            "Nicaragua", "Niger", "Nigeria", "Niue", "North Korea", "North Macedonia",
            "Northern Mariana Islands", "Norway", "Oman", "Pakistan", "Palau", "Palestine",
            "Panama", "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland", "Portugal",
            "Puerto Rico", "Qatar", "Reunion", "Romania", "Russia", "Rwanda",
            "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa",
            "San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia",
            "Seychelles", "Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands",
            "Somalia", "South Africa", "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan",
            "Suriname", "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania",
            "Thailand", "Togo", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey",
            "Turkmenistan", "Turks and Caicos Islands", "Tuvalu", "Uganda", "Ukraine",
            "United Arab Emirates", "United Kingdom", "United States", "Uruguay",
            "US Virgin Islands", "Uzbekistan", "Vanuatu", "Vatican City", "Venezuela", "Vietnam",
            "Yemen", "Zambia", "Zimbabwe"
    };

    /**
     * Looked up by the name's index, never the other way: "1" and "7" each appear more than once,
     * so a code alone does not pick out one country.
     */
    public static final String[] countryCodes = {
            "93", "355", "213", "1684", "376", "244", "1264", "1268", "54", "374", "297", "61",
            "43", "994", "1242", "973", "880", "1246", "375", "32", "501", "229", "1441", "975",
            "591", "387", "267", "55", "1284", "673", "359", "226", "257", "855", "237", "1",
            "238", "1345", "236", "235", "56", "86", "57", "269", "242", "682", "506", "385", "53",
            "599", "357", "420", "243", "45", "253", "1767", "1809", "670", "593", "20", "503",
            "240", "291", "372", "268", "251", "500", "298", "679", "358", "33", "594", "689",
            "241", "220", "995", "49", "233", "350", "30", "299", "1473", "590", "1671", "502",
            "224", "245", "592", "509", "504", "852", "36", "354", "91", "62", "98", "964", "353",
            "972", "39", "225", "1876", "81", "962", "7", "254", "686", "383", "965", "996", "856",
            "371", "961", "266", "231", "218", "423", "370", "352", "853", "261", "265", "60",
            "960", "223", "356", "692", "596", "222", "230", "52", "691", "373", "377", "976",
            "382", "1664", "212", "258", "95", "264", "674", "977", "31", "687", "64", "505",
            "227", "234", "683", "850", "389", "1670", "47", "968", "92", "680", "970", "507",
            "675", "595", "51", "63", "48", "351", "1787", "974", "262", "40", "7", "250", "1869",
            "1758", "1784", "685", "378", "239", "966", "221", "381", "248", "232", "65", "421",
            "386", "677", "252", "27", "82", "211", "34", "94", "249", "597", "46", "41", "963",
            "886", "992", "255", "66", "228", "676", "1868", "216", "90", "993", "1649", "688",
            "256", "380", "971", "44", "1", "598", "1340", "998", "678", "379", "58", "84", "967",
            "260", "263"
    };

    /**
     * Position carries the meaning, so the order must stay as the existing comment gives it.
     */
    public static final String[] lockNames = {"Pattern", "Pin"};
}
