/*
 * Fetches the repository list from a linked server with an authenticated GET on the repositories
 * REST path. It parses the XML body into RepositoryList beans with a locked-down XStream and
 * returns each repository's name value. getRepos never throws: it prints any failure and returns
 * the names gathered so far, which is often none. getXStream builds a new parser on every call and
 * maps repositoryList and repository elements, reading the repository's name and state fields from
 * attributes.
 */
package com.obsavan.manager.impl;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkResponseHandler;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.obsavan.bean.fisheye.xstream.Repository;
import com.obsavan.bean.fisheye.xstream.RepositoryList;
import com.obsavan.bean.xstream.converter.ValueConverter;
import com.obsavan.manager.FisheyeManager;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FisheyeManagerImpl implements FisheyeManager
{
    public List<String> getRepos(ApplicationLink appLink)
    {
        List<String> repos = new ArrayList<String>();
        final ApplicationLinkRequestFactory requestFactory = appLink
                .createAuthenticatedRequestFactory();
        
        try
        {
            ApplicationLinkRequest request = requestFactory
                    .createRequest(Request.MethodType.GET,
                            "/rest-service-fe/repositories-v1");

            final String response = request
                    .execute(new ApplicationLinkResponseHandler<String>()
                    {
                        public String handle(Response response)
                                throws ResponseException
                        {
                            return response.getResponseBodyAsString();
                        }
    
                        // When credentials are required, the status text is passed on to the XML
                        // parse as if it were the body.
                        public String credentialsRequired(Response response) throws ResponseException
                        {
                            return response.getStatusText();
                        }
                    });
            
            XStream xstream = getXStream();
            
            RepositoryList repoList = (RepositoryList) xstream.fromXML(response);
            List<Repository> repositories = repoList.getRepositories();
            // repositories may be null, for example when no repository element appears; the empty
            // list is then returned.
            if (repositories != null)
            {
                for (Repository repository : repositories)
                {
                    repos.add(repository.getName().getValue());
                }
            }
        }
        catch (ResponseException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return repos;
    }
    
    private XStream getXStream()
    {
        XStream xstream = new XStream();
        // Starts by denying all types and then allows only the listed ones, so any other class
        // named in the XML makes fromXML throw.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { String.class });
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypesByWildcard(new String[] { "com.obsavan.bean.**" });
        xstream.registerConverter(new ValueConverter());
        xstream.alias("repositoryList", RepositoryList.class);
        xstream.alias("repository", Repository.class);
        // Repository elements sit directly inside repositoryList with no wrapper element and are
        // gathered into its repositories field.
        xstream.addImplicitCollection(RepositoryList.class, "repositories");
        xstream.registerConverter(new ValueConverter());
        // name is read from an attribute of the repository element; getRepos then takes
        // getName().getValue() from it.
        xstream.useAttributeFor(Repository.class, "name");
        xstream.useAttributeFor(Repository.class, "repositoryState");
        xstream.useAttributeFor(Repository.class, "finishedFullSlurp");
        xstream.useAttributeFor(Repository.class, "enabled");
        return xstream;
    }
}
