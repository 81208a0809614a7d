package com.tallenor.modules.flags;

import com.tallenor.TalleNorPlugin;
import com.tallenor.api.TalleNorQuery;
import com.tallenor.modules.exceptions.ExceptionService;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The {@link TalleNorQuery} implementation other plugins reach via Bukkit's services manager.
 *
 * <p>Every method is a lookup against the query service, the scope resolver or the exception
 * service. An unknown family answers "allowed".
 */
public final class TalleNorQueryService implements TalleNorQuery {

    private final TalleNorPlugin plugin;
    private final FlagQueryService query;
    private final RegionScopeService scopes;

    public TalleNorQueryService(TalleNorPlugin plugin, FlagQueryService query, RegionScopeService scopes) {
        this.plugin = plugin;
        this.query = query;
        this.scopes = scopes;
    }

    @Override
    public List<String> families() {
        // Every known family id, whether or not its flag is active.
        return FlagFamily.ids();
    }

    @Override
    public boolean isFlagRegistered(String family) {
        // An unknown family id reports false.
        return FlagFamily.byId(family).map(query::isActive).orElse(false);
    }

    @Override
    public String flagName(String family) {
        // Null for an unknown family id.
        return FlagFamily.byId(family).map(query.flags()::name).orElse(null);
    }

    @Override
    public boolean isAllowed(Player player, Location location, String family) {
        // An unknown family id is allowed, which matches how an inactive flag behaves.
        return FlagFamily.byId(family).map(value -> query.permits(player, location, value)).orElse(true);
    }

    @Override
    public boolean isAllowed(Location location, String family) {
        // A null player means a check by location only.
        return isAllowed(null, location, family);
    }

    @Override
    public String resolveRegionId(Location location) {
        return scopes.resolve(location);
    }

    @Override
    public boolean hasBlockException(Location location) {
        // Without an exception service there is no exception.
        return plugin.services().get(ExceptionService.class)
                .map(service -> service.appliesAt(location)).orElse(false);
    }
}
