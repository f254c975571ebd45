/*
 * Reads the first sheet of an Excel workbook and turns each data row into a map keyed by the
 * upper-cased header text of row 0. An XLSX file is read with XSSF and any other file with HSSF.
 * Each map is passed to UpdateDataInRow, which creates or updates a Shark workflow user and its
 * groups, then an organizational unit and position with their parent links and roles, and finally
 * an authentication record keyed by CID. Logins that change when accents are stripped are gathered
 * into one list shared across all rows. After the last row, that list is mailed to the recipients
 * named in two system parameters. A failing row is logged and the next row still runs, while a
 * failure in reading the file or in mailing ends the import and is logged.
 */
package com.valdador.system.tools.external.users;

import com.talrarex.util.Tools;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SendReport;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.configuration.SystemParameter;
import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.P0015.userAuthentication.UserAuthenticationData;
import com.valdador.util.extension.P0015.userAuthentication.dao.UserAuthenticationDao;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Transactional is declared on the class, so it covers the public import method when it is called
 * through the Spring proxy. UpdateDataInRow is private and called from inside, so it runs in
 * whatever transaction the import call opened.
 */
@Service
@Transactional
public class UsersImport {
    
    /**
     * One logger serves the whole import, and every step records its outcome through it. It is
     * public and static, so code outside this class can also write under this category.
     */
    public static Logger sysTaskLog = Logger.getLogger(UsersImport.class);

    /**
     * Field injection by Spring supplies this DAO for the authentication records. An instance
     * created with new would keep it null, and each row would then fail at the CID lookup and only
     * be logged.
     */
    @Autowired
    private UserAuthenticationDao userAuthenticationDao;
    
    /**
     * Import użytkowników z pliku XLS/XLSX (pierwszy arkusz)
     * 
     * @param sXlsPath katalog pliku
     * @param sXlsFileName nazwa pliku
     */    
    public void ImportUsersFromXLSUnix(String sXlsPath, String sXlsFileName)
    {        
        sysTaskLog.trace("************ ImportUsersFromXLS *************");
        // The Shark admin interface is fetched once and passed into every row, so all group and
        // user calls for this file go through the same object.
        UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();        
                
        try 
        {          
            Workbook wb = null;    
            // The path is plain string concatenation, so sXlsPath must end with a separator. For
            // example, "/data/" + "users.xlsx" gives /data/users.xlsx, while "/data" would give
            // /datausers.xlsx.
            Path path = Paths.get(sXlsPath + sXlsFileName);      
                
            InputStream is = Files.newInputStream(path, StandardOpenOption.READ);
            // Lower-casing the name lets ".XLSX" and ".Xlsx" match the check below just as ".xlsx"
            // does.
            String fileName = path.getFileName().toString().toLowerCase();            
            sysTaskLog.debug("Try to get connection with XLS: " + sXlsPath + ", " + sXlsFileName);         
            
            // Only a name ending in xlsx uses the XML reader. Everything else, including .xls and
            // names without an extension, is handed to the binary reader, which throws on other
            // content and ends the import through the outer catch.
            if (fileName.endsWith("xlsx"))
            {
                wb = new XSSFWorkbook(is);
            }
            else
            {
                wb = new HSSFWorkbook(is);
            }   
            // Both workbook constructors read the whole stream into memory, so the stream can be
            // closed before any row is read.
            is.close();
            
            // UpdateDataInRow appends every login it refuses to this one list, and the mail step
            // after the loop uses it. The list is empty when every login passed.
            List<String> loginWithDiacriticCharArray = new ArrayList<String>();
            // zakładam ze arkusz jest 1, liczenie arkusze zaczyna się od 0
            Sheet sheet = wb.getSheetAt(0);   
            // The header row must exist. Its count of physical cells is used as the column bound,
            // so the header cells must run without gaps from the first column. A missing header
            // cell inside that range would throw on the header lookup below.
            int noOfColumns = sheet.getRow(0).getPhysicalNumberOfCells();                                                             
            DataFormatter formatter = new DataFormatter();
    
            // Row 0 is the header, so data starts at index 1. getLastRowNum is zero-based and
            // inclusive, hence the <= test. For a header plus three data rows it returns 3, and i
            // runs 1, 2, 3.
            for (int i=1;i<=sheet.getLastRowNum();i++)
            {                                                               
                Row row = sheet.getRow(i);
                // A row that is missing from the sheet or has no physical cells is skipped, and no
                // user or structure is touched for it.
                if (row != null && row.getPhysicalNumberOfCells() >= 1)
                {                   
                    // A new map is built for every row, so a value from one row can never carry
                    // over into the next.
                    Map<String, String> oneRow = new HashMap<String, String>();

                    for (int j = 0; j < noOfColumns; j++)
                    {                                                        
                        // Header text is upper-cased so that a header such as "Login" matches the
                        // "LOGIN" lookups in UpdateDataInRow. If two headers give the same key,
                        // the later column overwrites the earlier one in the map.
                        String columnName = sheet.getRow(0).getCell(j).toString().toUpperCase();
                        Cell value = row.getCell(j);

                        String valueStr = "";
                        // A cell that is absent in this row becomes an empty string, not null, so
                        // the toString calls in UpdateDataInRow do not fail on it. Only a column
                        // missing from the header gives a null value there.
                        if (value == null)
                        {
                        	valueStr = "";
                        }
                        else
                        {
                        	// DataFormatter returns the text as Excel displays it, so a numeric
                        	// cell shown as 1001 yields "1001" rather than "1001.0". Surrounding
                        	// whitespace is trimmed.
                        	valueStr = formatter.formatCellValue(value).trim();
                        }

                        // The trace prints the raw Cell object, so it may differ from the
                        // formatted and trimmed value that is stored.
                        sysTaskLog.trace(columnName + ":" + value);   
                        oneRow.put(columnName, valueStr);
                    }

                    sysTaskLog.debug("UpdateDataInRow");                                                                 
                    // UpdateDataInRow catches its own exceptions, so one bad row does not stop the
                    // loop. It may add the row's login to the shared list.
                    UpdateDataInRow(uga, oneRow, loginWithDiacriticCharArray);
                }
            }
            // The workbook is closed only after every row has been processed. An exception thrown
            // earlier skips this line and goes to the outer catch.
            wb.close();
            
            // jeśli znaleziono loginy ze znakami diakrytycznymi, wysyłam maila i logger
            if (loginWithDiacriticCharArray.size() > 0) {
                // Refused logins are joined with a comma and a space. For example, the list
                // ["ałb", "céd"] becomes "ałb, céd", which goes both to the log and into the mail.
                String loginWithDiacriticCharString = String.join(", ", loginWithDiacriticCharArray);
                sysTaskLog.debug("Loginy z zakazanymi znakami: " + loginWithDiacriticCharString);

                SystemParameterService systemParameterService = ServiceFactory.getSystemParameterService();
                // Both parameters must exist and hold non-blank values for a mail to be sent.
                // Otherwise only an info line is logged, and the import still ends normally.
                SystemParameter emailAddressParam = systemParameterService.getParameter("EmailAdressToSendInfoAboutIncorrectLogins");
                SystemParameter emailTemplateParam = systemParameterService.getParameter("TemplateToSendInfoAboutIncorrectLogins");

                if(emailAddressParam != null && emailTemplateParam != null) {
                    String emailAddress = emailAddressParam.getValueString();
                    String emailTemplate = emailTemplateParam.getValueString();
    
                    if(StringUtils.isNotBlank(emailAddress) && StringUtils.isNotBlank(emailTemplate)) {
                        HashMap<String, String> putInTemplateMap = new HashMap<String, String>();
                        // The template gets one variable, loginWithDiacriticChar, which holds the
                        // joined list of refused logins.
                        putInTemplateMap.put("loginWithDiacriticChar", loginWithDiacriticCharString);
        
                        TemplateMailContent content = new TemplateMailContent();
                        content.setTemplatePath(emailTemplate);
                        // The subject is fixed in code. Only the template path and the recipients
                        // come from system parameters.
                        content.setSubject("[PlusWorkflow][Import użytkowników] - niewłaściwe loginy");
                        content.setVariables(putInTemplateMap);
                        
                        // Recipients are separated by semicolons. The -1 limit keeps trailing
                        // empty parts, so "a;b;" yields ["a", "b", ""]. Parts are not trimmed
                        // before they are handed to the mail sender.
                        String[] emailAddresses = emailAddress.split(";", -1);
                        List<String> recipientsEmailsList = Arrays.asList(emailAddresses);
        
                        MailSender sender = CufComponentFactory.getMailSender();
                        MailConfiguration cfg = SystemMailConfiguration.getInstance();
        
                        // The mail goes out through the system-wide mail configuration. The report
                        // lists every recipient the sender could not deliver to.
                        SendReport sendReport = sender.send(cfg, content, recipientsEmailsList);
                        
                        // A single failed recipient is enough to raise this exception. The catch
                        // below only logs it, so the caller never sees it.
                        if(sendReport.getFailedEmails().size() > 0){
                            throw new Exception("błąd skrzynki nadawczej.");
                        }
                    } else {
                        sysTaskLog.info("Brak uzupełnionych parametrów: EmailAdressToSendInfoAboutIncorrectLogins oraz TemplateToSendInfoAboutIncorrectLogins");
                    }
                } else {
                    sysTaskLog.info("Brak parametrów: EmailAdressToSendInfoAboutIncorrectLogins oraz TemplateToSendInfoAboutIncorrectLogins");
                }
            }
        }
        catch (Exception e) 
        {
            // The same exception is written at both debug and error level. The method then returns
            // normally, so a failed import looks the same as a successful one to the caller.
            sysTaskLog.debug(e.getMessage(), e);
            sysTaskLog.error(e.getMessage(), e);
        }
    }
    
    /**
     * Wiersz z xls
     */    
    private void UpdateDataInRow(UserGroupAdministration uga, Map<String, String> oneRow, List<String> loginWithDiacriticCharArray)
    {              
        // Both services are fetched again for every row. The role service resolves role ids found
        // in the ROLA column, and the user service loads users to set their number and positions.
        RoleService roleService = ServiceFactory.getRoleService();
        UserService userService = ServiceFactory.getUserService();

        try 
        {                                                                                  
            // Every column is read by its upper-cased header name. If the sheet has no such
            // column, get returns null and toString throws a NullPointerException. The catch at
            // the end then logs it and abandons the rest of the row.
            String sUser = oneRow.get("LOGIN").toString();
            
            String sGroups = oneRow.get("GRUPY").toString();                          
            // The default is one empty group name, so asGroups[0] is always a valid index for
            // createUser, even when GRUPY is empty.
            String asGroups[] = {""};
            
            if(sGroups != null && sGroups.compareToIgnoreCase("") != 0)
            {
                // Group names are separated by semicolons and are not trimmed, so "A;B" gives
                // groups "A" and "B", while "A; B" gives "A" and " B". split drops trailing empty
                // parts but keeps inner ones.
                asGroups = sGroups.split(";");
                
                for(int i = 0; i < asGroups.length; i++)
                {   
                    // tworzymy grupe jeśli nie istnieje
                    if(!uga.doesGroupExist(asGroups[i]))
                    {
                        // The group is created with its name used as both the group name and the
                        // description. Groups are created here, before the login is checked, so a
                        // row without a login still creates them.
                        uga.createGroup(asGroups[i], asGroups[i]);
                        System.out.println("Grupa "+asGroups[i]+" została utworzona");
                    }
                }                  
            }
                      
            // An empty HASLO is passed to createUser as an empty password for a new user. An
            // existing user keeps the current password unless the sheet gives a non-empty one.
            String sPassword = oneRow.get("HASLO").toString();                
            if(sPassword == null || sPassword.compareToIgnoreCase("") == 0)
            {
                sPassword = "";
            }                                        

            String sName = oneRow.get("NAME").toString();            
            if(sName == null)
            {
                sName = "";
            }
            
            String sFamilyName = oneRow.get("NAZWISKO").toString();            
            if(sFamilyName == null)
            {
                sFamilyName = "";
            }         
            
            String sEmail = oneRow.get("EMAIL").toString();            
            if(sEmail == null)
            {
                sEmail = "test";
            }  
                                                
            // With an empty login, the row does nothing more than the group creation above. Users,
            // units, positions, roles and authentication data all depend on this check.
            if(!Tools.isNullOrEmpty(sUser))
            {
                // jeśli po usunięciu znaków diakrytycznych login się zmienia, zawiera zakazane znaki i jest pomijany
                if(!StringUtils.stripAccents(sUser).equals(sUser)) {
                    // A login is refused when stripAccents changes it, for example "céd" becomes
                    // "ced". The refused login is only recorded for the mail, and all further
                    // steps for this row are skipped.
                    loginWithDiacriticCharArray.add(sUser);
                }
                else
                {   
                    // jeżeli nie istnieje uzytkownik
                    if(!uga.doesUserExist(sUser))
                    {
                        // dodaje użytkownika do jednej grupy
                        uga.createUser(asGroups[0], sUser, sPassword, sName, sFamilyName, sEmail);

                        // dodaje uzytkownika do pozostalych grup
                        for(int i = 1; i < asGroups.length; i++)
                        {   
                            uga.addUserToGroup(asGroups[i], sUser);
                        }
                        sysTaskLog.info("Dodano użytkownika: "+sUser);
                    }
                    else
                    {
                        // aktualizuje podstawowe dane użytkownika
                        uga.updateUser(sUser, sName, sFamilyName, sEmail);

                        // aktualizuje hasło
                        if(sPassword != null && sPassword.compareToIgnoreCase("") != 0)
                        {
                            uga.setPassword(sUser, sPassword);
                        }
                        // dodaje do grup
                        for(int i = 0; i < asGroups.length; i++)
                        {
                            // jeżeli uzytkownik nie jest przypisany do danej grupy
                            if(uga.doesUserBelongToGroup(asGroups[i], sUser) == false)
                            {
                                // dodaje do podanej grupy
                                uga.addUserToGroup(asGroups[i], sUser);
                            }
                        }
                        sysTaskLog.info("Użytkownik "+sUser+" już istnieje - dane zaktualizowane");
                    }    
                    
                    // The user loaded for the number is kept in this variable, so the position
                    // link further down can reuse it instead of loading it again.
                    User user = null;
                    
                    // uzupelniamy numer loginu
                    // jeżeli jeszcze istnieje użytkownik
                    if(uga.doesUserExist(sUser))
                    {                    
                        // NR is applied only when it is non-empty, and an empty cell leaves the
                        // stored number unchanged.
                        String sUserNumber = oneRow.get("NR").toString();                                   
                        if(sUserNumber != null && sUserNumber.compareToIgnoreCase("") != 0)
                        {
                            user = userService.getUser(sUser, new String[] {"positions"});
                            if (user != null) {
                                String userNumber = user.getNumber();
                                // Both branches store the sheet's number in the same way. Only the
                                // log text differs: a non-empty old number logs a change, and an
                                // empty or null one logs an addition.
                                if (userNumber != null && !userNumber.isEmpty()) {
                                    user.setNumber(sUserNumber);
                                    userService.updateUser(user);
                                    sysTaskLog.info("Zmieniono numer użytkownika " + sUser + " : " + sUserNumber);
                                } else {
                                    user.setNumber(sUserNumber);
                                    userService.updateUser(user);
                                    sysTaskLog.info("Dodano numer użytkownika " + sUser + " : " + sUserNumber);
                                }
                            }
                        }  
                    }  
                    
                    // jedn. organizacyjna
                    OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
                    
                    StructureService structureService = ServiceFactory.getStructureService();
                    
                    // stanowisko
                    PositionFinder positionFinder = FinderFactory.getPositionFinder();
                    
                    // The unit block runs only when the symbol is non-empty. Otherwise
                    // oOrganizationalUnitsTable stays null, and the position below is then not
                    // linked to any unit.
                    String sOrganizationalUnitSymbol = oneRow.get("SYMBOL JEDNOSTKI ORGANIZACYJNEJ").toString();                   
                    boolean bOrganizationalUnitExist = true;
                                        
                    OrganizationalUnit oOrganizationalUnitsTable = null;   
                    if(sOrganizationalUnitSymbol != null && sOrganizationalUnitSymbol.compareToIgnoreCase("") != 0)
                    {
                        // wyszukiwanie jednostki organizacyjnej
                        oOrganizationalUnitsTable = organizationalUnitFinder.findBySymbol(sOrganizationalUnitSymbol, new String[]{"higherOrganizationalUnit", "directorPosition", "subOus"});
                                                
                        // jeżeli nie istnieje
                        if(oOrganizationalUnitsTable == null)                        
                        {
                            // The flag only chooses the log message at the end of the unit block.
                            // The unit is saved in both cases.
                            bOrganizationalUnitExist = false;
                            
                            // tworzenie jednostki organizacyjnej
                            oOrganizationalUnitsTable = new OrganizationalUnit("", sOrganizationalUnitSymbol);
                            // A missing unit is created from an empty string and the symbol. Its
                            // name is filled in from NAZWA JEDNOSTKI ORGANIZACYJNEJ right after.
                            structureService.createOrganizationalUnit(oOrganizationalUnitsTable);                            
                            sysTaskLog.info("Dodawanie nowej jednostki organizacyjnej: "+sOrganizationalUnitSymbol);
                        }
                        
                        // Aktualizowanie nazwy jednostki organizacyjnej
                        String sOrganizationalUnitName = oneRow.get("NAZWA JEDNOSTKI ORGANIZACYJNEJ").toString();                                                    
                        if(sOrganizationalUnitName != null)
                        {                            
                            // The name is always replaced with the sheet value. An empty cell
                            // therefore blanks the name of an existing unit.
                            oOrganizationalUnitsTable.setName(sOrganizationalUnitName);
                        }                        
                        else
                        {
                            oOrganizationalUnitsTable.setName("");
                        }
                        structureService.updateOrganizationalUnit(oOrganizationalUnitsTable);                                                                  
                        
                        OrganizationalUnit oHigherOrganizationalUnit;
                        // Aktualizowanie nadrzędnej jednostki organizacyjnej
                        String sHigherOrganizationalUnitSymbol = oneRow.get("SYMBOL JEDNOSTKI NADRZEDNEJ").toString();                        
                        // The parent unit is looked up only when SYMBOL JEDNOSTKI NADRZEDNEJ is
                        // non-empty. An empty cell leaves the current parent unchanged.
                        if(sHigherOrganizationalUnitSymbol != null && sHigherOrganizationalUnitSymbol.compareToIgnoreCase("") != 0)
                        {                           
                            oHigherOrganizationalUnit = organizationalUnitFinder.findBySymbol(sHigherOrganizationalUnitSymbol, new String[0]);
                            if(oHigherOrganizationalUnit == null)
                            {
                                // przypadek gdy jednostka nadrzędna ma taki sam symbol jak obecna
                                if(sHigherOrganizationalUnitSymbol.compareToIgnoreCase(sOrganizationalUnitSymbol)==0) {
                                    // When the lookup found nothing and the parent symbol equals
                                    // the unit's own symbol, ignoring case, no second unit with
                                    // that symbol is created. The current unit becomes its own
                                    // parent, and the flag is set so the end of the block reports
                                    // a change.
                                    oHigherOrganizationalUnit = oOrganizationalUnitsTable;
                                    bOrganizationalUnitExist = true;
                                } else {
                                    // A parent unit with a different, unknown symbol is created
                                    // from an empty string and that symbol. No name is set for it
                                    // in this row.
                                    oHigherOrganizationalUnit = new OrganizationalUnit("", sHigherOrganizationalUnitSymbol);
                                    structureService.createOrganizationalUnit(oHigherOrganizationalUnit);   
                                }
                                // This message is logged whenever the lookup failed, including the
                                // same-symbol case where nothing new was created.
                                sysTaskLog.info("Brak jednostki nadrzednej. Dodano: "+sHigherOrganizationalUnitSymbol);          

                                if(sHigherOrganizationalUnitSymbol.compareToIgnoreCase(sOrganizationalUnitSymbol)==0) {
                                    oOrganizationalUnitsTable = oHigherOrganizationalUnit;
                                    sysTaskLog.info("Jednostka nadrzedna rowna obecnej.");
                                }                                
                            }
                            // The parent link is stored right away, before the director position
                            // is handled.
                            oOrganizationalUnitsTable.setHigherOrganizationalUnit(oHigherOrganizationalUnit);
                            structureService.updateOrganizationalUnit(oOrganizationalUnitsTable);                                                                                                              
                        }
                        // Ustawianie stanowiska kierowniczego
                        String sDirectorPositionSymbol = oneRow.get("SYMBOL STANOWISKA KIEROWNICZEGO").toString();
                        if(sDirectorPositionSymbol != null && sDirectorPositionSymbol.compareToIgnoreCase("") != 0)
                        {
                            // The director position is looked up by its symbol and created from an
                            // empty string and the symbol when missing.
                            Position oPositionTable = positionFinder.findBySymbol(sDirectorPositionSymbol, new String[0]);
                            if(oPositionTable == null)
                            {
                                // tworzy sie nowe stanowisko
                                oPositionTable = new Position("", sDirectorPositionSymbol);
                                structureService.createPosition(oPositionTable); 
                                sysTaskLog.info("Brak podanego stanowiska kierowniczego. Dodano stanowisko: "+sDirectorPositionSymbol);
                            }                           
                            // The director position is set here but saved only by the update at
                            // the end of the block.
                            oOrganizationalUnitsTable.setDirectorPosition(oPositionTable);
                        }                       
                        // dane utworzonej jed.org. 
                        // jeżeli istnieje to ją update'ujemy
                        if(bOrganizationalUnitExist == true)
                        {
                            structureService.updateOrganizationalUnit(oOrganizationalUnitsTable);
                            sysTaskLog.info("Zmieniono dane jednostki organizacyjnej: "+sOrganizationalUnitSymbol);
                        }
                        // jeżeli była nowo utworzona
                        else
                        {                          
                            structureService.updateOrganizationalUnit(oOrganizationalUnitsTable);                            
                            sysTaskLog.info("Dodano nowa jednostke organizacyjna: "+sOrganizationalUnitSymbol);
                        }                     
                    }                                            
                                                          
                    // stanowisko  
                    Position oPositionsTable = null;                                                                      
                    // The position block runs only when SYMBOL STANOWISKA is non-empty. Without
                    // it, oPositionsTable stays null and neither roles nor the user link below are
                    // applied.
                    String sPositionSymbol = oneRow.get("SYMBOL STANOWISKA").toString();                        
                    boolean bPositionExist = true;
                    
                    if(sPositionSymbol != null && sPositionSymbol.compareToIgnoreCase("") != 0)
                    {                                             
                        // wyszukiwanie stanowiska        
                        oPositionsTable = positionFinder.findBySymbol(sPositionSymbol, new String[]{"higherPosition", "organizationalUnit", "roles"});
                        
                        // jeżeli nie istnieje
                        if(oPositionsTable == null)
                        {                                        
                            bPositionExist = false;
                            
                            // tworzy sie nowe stanowisko
                            oPositionsTable = new Position("", sPositionSymbol);
                            // A new position gets an empty string and the symbol. Its name is set
                            // from NAZWA STANOWISKA just after this.
                            structureService.createPosition(oPositionsTable); 
                            
                            sysTaskLog.info("Dodawanie nowego stanowiska: "+sPositionSymbol);
                        }
                        
                        // aktualizuje nazwę stanowiska                                            
                        String sPositionsName = oneRow.get("NAZWA STANOWISKA").toString();                             
                        if(sPositionsName != null)
                        {                            
                            // The name is always replaced with the sheet value, so an empty cell
                            // blanks the name of an existing position.
                            oPositionsTable.setName(sPositionsName);                            
                        }                  
                        else
                        {
                            oPositionsTable.setName("");
                        }
                        structureService.updatePosition(oPositionsTable); 
                       
                        // sprawdzamy symbol stanowiska nadrzednego                       
                        Position oHigherPositions;
                        String sHigherPositionsSymbol = oneRow.get("SYMBOL STANOWISKA NADRZEDNEGO").toString();                        
                                      
                        // jeżeli stanowisko nadrzędne nie jest puste
                        if(sHigherPositionsSymbol != null && sHigherPositionsSymbol.compareToIgnoreCase("") != 0)                          
                        {                                                    
                            // The parent position is looked up only when its symbol is non-empty.
                            // Otherwise the current parent link is kept.
                            oHigherPositions = positionFinder.findBySymbol(sHigherPositionsSymbol, new String[0]);
                            
                            // jeśli dana pozycja nie istnieje                            
                            if(oHigherPositions == null)
                            {
                                // przypadek gdy stanowisko nadrzędne ma taki sam symbol jak obecne
                                if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol) == 0) {
                                    // When the lookup found nothing and the parent symbol equals
                                    // the position's own symbol, the position becomes its own
                                    // parent instead of a duplicate being created. The flag is
                                    // then set, as in the unit block.
                                    oHigherPositions = oPositionsTable;
                                    bPositionExist = true;
                                } else {
                                    // A parent position with a different, unknown symbol is
                                    // created from an empty string and that symbol. It gets no
                                    // name in this row.
                                    oHigherPositions = new Position("", sHigherPositionsSymbol);
                                    structureService.createPosition(oHigherPositions);  
                                }
                                
                                sysTaskLog.info("Brak podanego stanowiska nadrzednego. Dodanie stanowiska: "+sHigherPositionsSymbol);                                                          
                                
                                if(sHigherPositionsSymbol.compareToIgnoreCase(sPositionSymbol) == 0) {
                                    oPositionsTable = oHigherPositions;
                                    sysTaskLog.info("Stanowisko nadrzedne rowne obecnemu.");
                                }

                            }
                            
                            // ustawienie wyzszego stanowiska
                            oPositionsTable.setHigherPosition(oHigherPositions);
                            // The parent link is saved right away, before the unit and roles are
                            // applied.
                            structureService.updatePosition(oPositionsTable); 
                              
                        }
                        
                        // przypisujemy jednostke do stanowiska 
                        if(oOrganizationalUnitsTable != null)
                        {
                            // The position is linked to the unit from this row only when the unit
                            // block ran. A row without a unit symbol leaves the position's current
                            // unit in place.
                            oPositionsTable.setOrganizationalUnit(oOrganizationalUnitsTable);  
                            structureService.updatePosition(oPositionsTable); 
                            sysTaskLog.info("Powiazano jednostke : "+sOrganizationalUnitSymbol+" ze stanowiskiem: "+sPositionSymbol);                           
                        }

                        // dane utworzonego stanowiska       
                        // jeżeli istnieje to je update'ujemy
                        if(bPositionExist == true)
                        {
                            // Both branches save the position in the same way. The flag only
                            // changes the log text, as with the unit.
                            structureService.updatePosition(oPositionsTable);                           
                            sysTaskLog.info("Zmieniono dane stanowiska: "+sPositionSymbol);
                        }
                        // jeżeli było nowo utworzone
                        else
                        {
                            structureService.updatePosition(oPositionsTable);                           
                            sysTaskLog.info("Dodano nowe stanowisko: "+sPositionSymbol);
                        }                                   
                        
                        // sprawdzamy role  
                        String sRolesId = oneRow.get("ROLA").toString();                            
                        if(sRolesId != null)
                        {                              
                            // Role ids are separated by semicolons and are not trimmed. For
                            // example, "R1;R2" leads to two lookups. An empty ROLA gives one empty
                            // id, which is still queried.
                            String asRolesId[] = sRolesId.split(";");
                            
                            for(int i = 0; i < asRolesId.length; i++)
                            {
                                // The match ignores case and may return zero, one or several rows.
                                // Each returned row adds one role, and an id with no match adds
                                // nothing.
                                List<Map<String, Object>> rolesData = getRolesDataByRoleId(asRolesId[i]);
                                
                                for(int j = 0; j<rolesData.size(); j++) 
                                {
                                    Map<String, Object> oneRoleData = rolesData.get(j);
                                    
                                    // The id scalar comes back as a Long, and it is turned into
                                    // text and parsed again to load the Role.
                                    Role role = roleService.getRole(Long.parseLong(oneRoleData.get("id").toString()));
                                    // Roles are only added. Roles the position already holds but
                                    // the sheet does not list are kept.
                                    oPositionsTable.addRole(role);                                                                     
                                }
                                
                                // zapisanie stanowiska po każdym identyfikatorze roli
                                structureService.updatePosition(oPositionsTable);
                            }                             
                        }
                    }
                    
                    // połączenie użytkownika ze stanowiskiem
                    if(uga.doesUserExist(sUser) && oPositionsTable != null)
                    {                                                                               
                        // The user is loaded only if the NR step above did not already load it,
                        // which happens when NR was empty.
                        if(user == null)
                        {
                            user = userService.getUser(sUser, new String[] {"positions"});
                        }
                        if(user != null)
                        {
                            Set<Position> positions  = user.getPositions();
                            // The position is added to the user's existing set, so positions
                            // already held are kept rather than replaced.
                            positions.add(oPositionsTable);
                            user.setPositions(positions);
                            userService.updateUser(user);                   
                            sysTaskLog.info("Powiazano uzytkownika: "+sUser+" ze stanowiskiem: "+sPositionSymbol);
                        }
                    }
                    
                    sysTaskLog.info("Uzupelniam tabele UserAuthentication");
                    
                    
                    String cid = oneRow.get("CID").toString();
                    boolean updateUserAuthentication = true;
                    // The authentication step runs for every login that passed the accent check,
                    // even when there was no unit or position. A record missing for this CID is
                    // built new and inserted below instead of updated.
                    UserAuthenticationData userAuthentication = userAuthenticationDao.getByCid(cid);
                    
                    if(userAuthentication == null) {
                        userAuthentication = new UserAuthenticationData();
                        userAuthentication.setCid(cid);
                        updateUserAuthentication = false;
                    }                                        
                    
                    // NR is stored as the distinguished name and NAZWA STANOWISKA as the position.
                    // Each value is taken straight from the row and overwrites the stored one.
                    userAuthentication.setDistinguished_name(oneRow.get("NR").toString());           
                    userAuthentication.setPosition(oneRow.get("NAZWA STANOWISKA").toString());   
                    // A trailing ".0" is removed from the unit number. For example, "12.0" becomes
                    // "12", while "12.05" stays unchanged.
                    userAuthentication.setOrg_unit(oneRow.get("NR JO").toString().replaceAll("\\.0$", ""));  
                    userAuthentication.setLogin(sUser);

                    Date currentDate = new Date();                    
                    String sysDateFormat = "yyyy-MM-dd";

                    // data bez części czasowej
                    SimpleDateFormat sdf = new SimpleDateFormat(sysDateFormat);
                    // Formatting to yyyy-MM-dd and parsing back drops the time of day. A run at
                    // 14:35 stores midnight of the same day in the default time zone.
                    currentDate = sdf.parse(sdf.format(currentDate));
                    
                    userAuthentication.setDate_of_update(currentDate);
                    
                    // updateUserAuthentication is false only when no record existed for this CID.
                    // That case inserts the record, and all others update it.
                    if(updateUserAuthentication)
                    {
                        userAuthenticationDao.updateUserAuthentication(userAuthentication);
                        sysTaskLog.info("Aktualizuje dane do autoryzacji uzytkownika " + sUser);
                    }
                    else
                    {
                        userAuthenticationDao.addUserAuthentication(userAuthentication);
                        sysTaskLog.info("Dodaje dane do autoryzacji uzytkownika " + sUser);
                    }
                }
            }
        } 
        catch (Exception e) 
        {
            // The exception is printed and logged but not rethrown. The import loop then continues
            // with the next row.
            e.printStackTrace();
            sysTaskLog.error(e.getMessage(), e);
        }        
    }
 
    /**
     * Queries pm_roles for rows whose roleid equals the given id, ignoring case, since both sides
     * are upper-cased. Each row comes back as a map with "id" as a Long and "roleid" as a String.
     */
    private List<Map<String, Object>> getRolesDataByRoleId(String roleid) {

        SQLFinder sqlFinder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder();

        builder.setQuery("select id, roleid from pm_roles where UPPER(roleid)=:textvalue");
        // The id is bound as a named parameter rather than joined into the SQL text. Its
        // upper-cased form is compared with UPPER(roleid).
        builder.setParameter("textvalue", roleid.toUpperCase());
        builder.addScalar("id", StandardBasicTypes.LONG);
        builder.addScalar("roleid", StandardBasicTypes.STRING);

        List<Map<String, Object>> records = sqlFinder.find(builder);

        return records;

    }

}
